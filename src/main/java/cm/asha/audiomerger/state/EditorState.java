/*
 * Static fields shared across screens, so every activity reads and changes the same lists, mode
 * and file name; they keep their contents for the life of the process until some code clears them.
 */
package cm.asha.audiomerger.state;

import java.util.ArrayList;

/**
 * State of the editor: the track being opened (mode and fileName) and the track lists that the
 * main screen empties before a new merge.
 */
public class EditorState
{
	public static ArrayList<String> ORIGINAL_AUDIO_TRACK_LIST = new ArrayList<String>();
	public static ArrayList<String> NEW_MERGED_AUDIO_TRACK_LIST = new ArrayList<String>();
	public static ArrayList<String> MERGED_TEMP_FILES_LIST = new ArrayList<String>();
	public static ArrayList<String> NEW_MERGED_FILE_PATH = new ArrayList<String>();
	public static ArrayList<String> SRT_TRACK_LIST = new ArrayList<String>();
	public static int mode;
	public static String fileName;
}
