/*
 * Reads the current row's _id, throwing IllegalArgumentException when the cursor has no _id
 * column.
 */
package cm.asha.audiomerger.util;

import android.database.Cursor;
import android.provider.MediaStore;

public class CursorHelper
{
	/**
	 * The _id of the cursor's current row, as a String to append to a content URI.
	 */
	public static String getAudioId(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
	}
}
