/*
 * Lets the user pick an audio file from both the external and the internal media store, limited to
 * wav, mp3 and m4a paths, and narrowed by a search box that matches title, artist or album.
 * searchAudio builds the selection and its arguments, merges the two query results into one cursor
 * and stores it in mergedCursor. refreshListView swaps that cursor into the list on every text
 * change, and the item click reads the tapped row from the same cursor. A tap saves the file path
 * into EditorState and opens the editor activity. If external storage is read-only, shared or
 * absent, onCreate only shows an error dialog, and its OK button finishes the activity.
 */
package cm.asha.audiomerger;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cm.asha.audiomerger.adapter.AudioCursorAdapter;
import cm.asha.audiomerger.state.EditorState;
import com.toolsworld.audiomerger.R;

import java.io.File;
import java.util.ArrayList;

public class Asha_Marcus_RingdroidSelectActivity extends ListActivity implements
		TextWatcher {
	/**
	 * The last column is a quoted constant, so each row carries the URI of the table it came from.
	 * Both projections list the same columns in the same order, which lets MergeCursor line rows
	 * from the two tables up under one set of column indexes.
	 */
	private static final String[] INTERNAL_PROJECTION = {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_RINGTONE,
			MediaStore.Audio.Media.IS_ALARM,
			MediaStore.Audio.Media.IS_NOTIFICATION,
			MediaStore.Audio.Media.IS_MUSIC,
			"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"" };
	private static final String[] EXTERNAL_PROJECTION = {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_RINGTONE,
			MediaStore.Audio.Media.IS_ALARM,
			MediaStore.Audio.Media.IS_NOTIFICATION,
			MediaStore.Audio.Media.IS_MUSIC,
			"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"" };
	private TextView titleView;
	private SimpleCursorAdapter cursorAdapter;
	/**
	 * Only set, to false, in onCreate, which makes searchAudio use the extension filter.
	 */
	private boolean matchAll;
	String searchText;
	ImageView closeIcon;
	ImageView backIcon;
	ImageView searchIcon;
	EditText searchEdit;
	AudioCursorAdapter listAdapter;
	String pendingPath = null;
	PowerManager.WakeLock wakeLock;
	ImageView searchButton;
	ArrayList<String> filterValues = new ArrayList<String>();
	String[] searchFilters;
	Cursor mergedCursor;
	ArrayList<String> extensions = new ArrayList<String>();

	/**
	 * managedQuery ties the cursor to the activity's lifecycle, so the activity closes it. The
	 * first argument is the WHERE clause, not the raw search text.
	 */
	private Cursor queryExternalAudio(String searchText, String[] filterValues) {
		return managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				EXTERNAL_PROJECTION, searchText, filterValues,
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
	}

	private Cursor queryInternalAudio(String searchText, String[] filterValues) {
		return managedQuery(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				INTERNAL_PROJECTION, searchText, filterValues,
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
	}

	/**
	 * The dialog cannot be cancelled, and its OK button finishes the activity, so every error path
	 * here ends the screen.
	 */
	private void showErrorDialog(CharSequence message) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getText(R.string.alert_title_failure))
				.setMessage(message)
				.setPositiveButton(R.string.alert_ok_button,
						new OkClickListener()).setCancelable(false).show();
	}

	class OkClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only request code 1 is handled, and the activity finishes in every such case.
		if (requestCode == 1) {
			if (resultCode != RESULT_OK) {
				setResult(RESULT_CANCELED);
				finish();
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; the result is set to cancelled, the keep-screen-on flag is cleared
		// and the activity finishes directly.
		setResult(RESULT_CANCELED);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		matchAll = false;
		String status = Environment.getExternalStorageState();
		// For read-only or shared storage the method returns before the layout is set, so the
		// views and the wake lock stay null. The null checks in onResume and onPause depend on
		// this.
		if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showErrorDialog(getResources().getText(R.string.sdcard_readonly));
			return;
		} else if (status.equals(Environment.MEDIA_SHARED)) {
			showErrorDialog(getResources().getText(R.string.sdcard_shared));
			return;
		} else if (status.equals(Environment.MEDIA_MOUNTED)) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.asha_marcus_media_select);

			searchEdit = (EditText) findViewById(R.id.search_filter);
			searchEdit.setFocusable(true);
			searchEdit.setCursorVisible(true);
			searchButton = (ImageView) findViewById(R.id.imageViewSearch);
			titleView = (TextView) findViewById(R.id.textViewTitle);
			backIcon = (ImageView) findViewById(R.id.imageViewBack);
			closeIcon = (ImageView) findViewById(R.id.ic_close);
			searchIcon = (ImageView) findViewById(R.id.ic_search);
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.FULL_WAKE_LOCK,
							"DoNjfdhotDimScreen");

			backIcon.setOnClickListener(new BackClickListener());
			try {
				cursorAdapter = new SimpleCursorAdapter(this,
						R.layout.asha_marcus_media_select_row,
						searchAudio(""), new String[] {
								MediaStore.Audio.Media.ARTIST,
								MediaStore.Audio.Media.ALBUM,
								MediaStore.Audio.Media.TITLE }, new int[] {
								R.id.row_artist, R.id.row_album,
								R.id.row_title });
				searchFilters = filterValues
						.toArray(new String[filterValues.size()]);
				// At this point the field searchText is still null and the field filterValues is
				// empty, so this merged cursor holds every row of both tables. The next
				// searchAudio call replaces it.
				mergedCursor = new MergeCursor(new Cursor[] { queryExternalAudio(searchText,
						searchFilters), queryInternalAudio(searchText,
						searchFilters) });

				startManagingCursor(mergedCursor);

				// Clears old mp3 and m4a files from the "Custom Video/music" folder under external
				// storage each time the screen opens.
				clearFolder(Environment.getExternalStorageDirectory()
						+ "/Custom Video/music");

				// This searchAudio call sets mergedCursor again, so once onCreate ends it is the
				// same cursor the list shows. ItemOpenListener depends on this to map row
				// positions to files.
				listAdapter = new AudioCursorAdapter(this,
						R.layout.asha_marcus_media_select_row,
						searchAudio(""), new String[] {
								MediaStore.Audio.Media.ARTIST,
								MediaStore.Audio.Media.ALBUM,
								MediaStore.Audio.Media.TITLE,
								MediaStore.Audio.Media.DURATION,
								MediaStore.Audio.Media.SIZE }, new int[] {
								R.id.row_artist, R.id.row_album,
								R.id.row_title, R.id.row_Duration,
								R.id.row_Size });

				setListAdapter(listAdapter);

				getListView().setOnItemClickListener(new ItemOpenListener());
			} catch (SecurityException e) {
				showErrorDialog(e.toString());
			} catch (IllegalArgumentException e) {
				showErrorDialog(e.toString());
			}
			closeIcon.setOnClickListener(new SearchCloseClickListener());
			searchButton.setOnClickListener(new SearchOpenClickListener());
			if (searchEdit != null) {
				searchEdit.addTextChangedListener(this);
				Log.v("notnull", "notnull");
			}

		} else {
			showErrorDialog(getResources().getText(R.string.no_sdcard));
		}
	}

	public String[] supportedExtensions() {
		// The list is rebuilt on every call, so each searchAudio call gets the same three
		// extensions.
		extensions = new ArrayList<String>();
		extensions.add("wav");
		extensions.add("mp3");
		extensions.add("m4a");

		return extensions.toArray(new String[extensions.size()]);
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock is only created when storage is mounted
		if (wakeLock != null) {
			wakeLock.acquire();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		refreshListView();
	}

	class SearchOpenClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// The window asks for the keyboard and resizes around it, then the search field
			// replaces the title bar controls.
			Asha_Marcus_RingdroidSelectActivity.this
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
									| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			searchEdit.setVisibility(View.VISIBLE);
			searchIcon.setVisibility(View.VISIBLE);
			closeIcon.setVisibility(View.VISIBLE);
			backIcon.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			showSoftKeyboard(Asha_Marcus_RingdroidSelectActivity.this.searchEdit);
		}

	}

	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		view.requestFocus();
		imm.showSoftInput(view, 0);

	}

	public void hideKeyboard() {
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (this.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					0);
		}
	}

	/**
	 * Only .mp3 and .m4a files directly inside the folder are deleted, and each one is rescanned
	 * and broadcast so the media store drops its entry. listFiles returns null for a missing
	 * folder, which skips the loop. The folder itself is removed only if it is empty by then,
	 * since File.delete does not remove a directory that still holds files.
	 */
	public void clearFolder(String path) {

		File f = new File(path);
		File[] files = f.listFiles();
		if (files != null)
			for (File file : files) {
				if (file.getName().endsWith(".m4a")
						|| file.getName().endsWith(".mp3")) {
					file.delete();
					MediaScannerConnection.scanFile(getApplicationContext(),
							new String[] { new File(Uri.parse(file.toString())
									.toString()).getAbsolutePath() }, null,
							new FileScanListener());

					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				}
			}
		if (f.exists())
			f.delete();
		MediaScannerConnection
				.scanFile(
						getApplicationContext(),
						new String[] { new File(Uri.parse(f.toString())
								.toString()).getAbsolutePath() }, null,
						new DirScanListener());

	}

	/**
	 * Scan results are not used; these listeners exist only to satisfy the scanner call.
	 */
	class DirScanListener implements MediaScannerConnection.OnScanCompletedListener {

		@Override
		public void onScanCompleted(String path, Uri uri) {

		}
	}

	class FileScanListener implements MediaScannerConnection.OnScanCompletedListener {

		@Override
		public void onScanCompleted(String path, Uri uri) {

		}
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Asha_Marcus_RingdroidSelectActivity.this.finish();
		}

	}

	class SearchCloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			hideKeyboard();
			// Setting empty text fires afterTextChanged, so the list is refreshed with no search
			// term before the views are hidden.
			searchEdit.setText("");
			searchEdit.setVisibility(View.GONE);
			searchIcon.setVisibility(View.GONE);
			closeIcon.setVisibility(View.GONE);
			backIcon.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			// The list adapter is set again, and its cursor is the last one refreshListView
			// swapped in.
			getListView()
					.setAdapter(Asha_Marcus_RingdroidSelectActivity.this.listAdapter);
		}

	}

	private void refreshListView() {
		String searchText = searchEdit.getText().toString();
		Log.v("refresh", "refreshListView");
		// swapCursor leaves the old cursor open: the activity manages it and closes it itself.
		listAdapter.swapCursor(searchAudio(searchText));
	}

	/**
	 * With matchAll false and no search text, the selection is "(((_data LIKE ?) OR (_data LIKE ?)
	 * OR (_data LIKE ?))) AND (_data NOT LIKE ?)" with the arguments "%.wav", "%.mp3", "%.m4a" and
	 * "%espeak-data/scratch%". A search such as "rock" wraps that selection with three more LIKE
	 * conditions and adds "%rock%" three times, for seven arguments in all. Arguments are appended
	 * in the same order as their placeholders, so the two must change together.
	 */
	Cursor searchAudio(String searchText) {
		ArrayList<String> filterValues = new ArrayList<String>();
		String where = null;
		if (matchAll) {
			where = "(" + MediaStore.Audio.Media.DATA + " LIKE ?)";
			filterValues.add("%");
		} else {
			String containExtension = "(";
			for (String extension : supportedExtensions()) {
				filterValues.add("%." + extension);
				// The string holds only the opening parenthesis before the first condition, so "
				// OR " goes in before the second condition and each one after it.
				if (containExtension.length() > 1)
					containExtension += " OR ";
				containExtension += "(" + MediaStore.Audio.Media.DATA
						+ " LIKE ?)";
			}
			containExtension += ")";
			where = "(" + containExtension + ")" + " AND ("
					+ MediaStore.Audio.Media.DATA + " NOT LIKE ?)";
			filterValues.add("%espeak-data/scratch%");
		}

		if (searchText != null && searchText.length() > 0) {
			// The wildcards on both sides make the search match the text anywhere in the title,
			// artist or album.
			searchText = "%" + searchText + "%";
			where = "(" + where + " AND ((" + MediaStore.Audio.Media.TITLE
					+ " LIKE ?) OR (" + MediaStore.Audio.Media.ARTIST
					+ " LIKE ?) OR (" + MediaStore.Audio.Media.ALBUM
					+ " LIKE ?)" + "))";
			filterValues.add(searchText);
			filterValues.add(searchText);
			filterValues.add(searchText);
		}
		String strFilters[] = new String[filterValues.size()];
		strFilters = filterValues.toArray(strFilters);
		// Each call also overwrites mergedCursor and starts managing the new cursor, so the click
		// handler always reads the cursor made by the latest search.
		mergedCursor = new MergeCursor(new Cursor[] { queryExternalAudio(where,
				strFilters), queryInternalAudio(where, strFilters) });
		startManagingCursor(mergedCursor);

		return mergedCursor;
	}

	class ItemOpenListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			Cursor c = mergedCursor;
			// The tapped position indexes mergedCursor, which is the cursor the list is showing,
			// so the position matches the row the user sees.
			c.moveToPosition(position);
			int dataIndex = c
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			String fullPathName = c.getString(dataIndex);
			String fileName = c.getString(dataIndex);
			c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			try {

				Log.v("filename", fullPathName);

				// The path is kept in the static EditorState as well as sent in the intent; mode 1
				// is stored along with it.
				EditorState.mode = 1;
				EditorState.fileName = fullPathName;
				fileName = fullPathName;
				Intent intent = new Intent(
						Asha_Marcus_RingdroidSelectActivity.this,
						Asha_Marcus_RingdroidEditActivity.class);
				intent.putExtra("filename", fileName);
				intent.putExtra("check", false);
				// This flag is sent as the string "true", not as a boolean.
				intent.putExtra("was_get_content_intent", "true");
				startActivity(intent);

			} catch (Exception e) {

			}

		}
	}
}
