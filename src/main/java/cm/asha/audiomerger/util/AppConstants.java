/*
 * Static values shared by the app: the font asset path, the list of device tracks and a column
 * index.
 */
package cm.asha.audiomerger.util;

import cm.asha.audiomerger.model.AudioItem;

import java.util.ArrayList;

public class AppConstants
{
	/**
	 * Asset path of the app's font.
	 */
	public static final String FONT_PATH = "fonts/DejaVuSans.ttf";
	public static ArrayList<AudioItem> audioList = new ArrayList<AudioItem>();
	public static int titleColumnIndex;
}
