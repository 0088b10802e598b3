/*
 * Static, so the editor, the preview and Merge all share these lists; any code that adds or
 * removes an entry must touch all five to keep them aligned.
 */
package cm.asha.audiomerger.util;

import java.util.ArrayList;

/**
 * The merge list: five parallel lists, one entry per track at the same index in each, in the
 * order the tracks are joined.
 */
public class AudioRepository
{
	public static ArrayList<Long> ids = new ArrayList<Long>();
	public static ArrayList<String> paths = new ArrayList<String>();
	public static ArrayList<String> titles = new ArrayList<String>();
	public static ArrayList<String> sizes = new ArrayList<String>();
	public static ArrayList<String> durations = new ArrayList<String>();
}
