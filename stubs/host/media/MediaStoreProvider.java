// Stand-in for the device's media store (authority "media"), which the Android host here does not
// have: audio rows of the "external" and "internal" volumes, content://media/<volume>/audio/media
// and .../<id>, kept in SQLite. Query, insert and delete hand projection, selection, arguments and
// sort order on to SQLite.
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {
	/**
	 * Only these columns exist, far fewer than the device store has, so SQLite fails on any
	 * projection or value naming another column.
	 */
	private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
			+ " title TEXT, title_key TEXT, _display_name TEXT, artist TEXT, album TEXT,"
			+ " album_id INTEGER DEFAULT 0, duration INTEGER, _size INTEGER, date_added INTEGER,"
			+ " mime_type TEXT, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
			+ " is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0";
	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		// The database is in memory, so rows last only as long as this provider instance, unlike
		// the device store.
		database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE external (" + COLUMNS + ")");
		database.execSQL("CREATE TABLE internal (" + COLUMNS + ")");
		return true;
	}

	/** The table is the volume, the first path segment. */
	private static String volume(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private static boolean isRow(Uri uri) {
		return uri.getPathSegments().size() > 3;
	}

	private static String selection(Uri uri, String selection) {
		if (!isRow(uri)) {
			return selection;
		}
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] arguments(Uri uri, String[] arguments) {
		if (!isRow(uri)) {
			return arguments;
		}
		ArrayList<String> all = new ArrayList<String>();
		all.add(uri.getLastPathSegment());
		if (arguments != null) {
			all.addAll(Arrays.asList(arguments));
		}
		return all.toArray(new String[all.size()]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return database.query(volume(uri), projection, selection(uri, selection),
				arguments(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		if (!isRow(uri)) {
			return "vnd.android.cursor.dir/audio";
		}
		Cursor cursor = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!values.containsKey("title_key")) {
			// The title is copied unchanged here, whereas Android's media store derives a key from
			// it for sorting and matching.
			values.put("title_key", values.getAsString("title"));
		}
		return ContentUris.withAppendedId(uri, database.insert(volume(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return database.delete(volume(uri), selection(uri, selection), arguments(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return database.update(volume(uri), values, selection(uri, selection),
				arguments(uri, selectionArgs));
	}
}
