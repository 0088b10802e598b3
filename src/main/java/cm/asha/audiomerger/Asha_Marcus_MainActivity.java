/*
 * Lists the audio files that the media store holds under the app's merger folder, newest first,
 * and opens a player screen for a tapped row. onCreate creates the folders, builds the cursor and
 * its adapter, and attaches RowBinder to format each row's icon, size and duration. Each resume
 * loads a fresh interstitial ad, empties the shared EditorState lists and takes a wake lock, which
 * onPause gives back. The floating button opens the SelectAudio screen and then shows the
 * interstitial if it has finished loading. selectedAudios is a static list shared with other
 * screens and is emptied each time this activity is created.
 */
package cm.asha.audiomerger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.asha.audiomerger.model.AudioBase;
import cm.asha.audiomerger.state.EditorState;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.toolsworld.audiomerger.Activity.SplashActivity;
import com.toolsworld.audiomerger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Asha_Marcus_MainActivity extends Activity {
	ListView listView = null;
	Cursor audioCursor;
	SimpleCursorAdapter cursorAdapter;
	ImageView floatButton;
	TextView titleView;
	PowerManager.WakeLock wakeLock;
	public static Cursor lastCursor = null;
	public static ImageLoader imageLoader = null;
	public static ArrayList<AudioBase> selectedAudios = new ArrayList<AudioBase>();
	private InterstitialAd interstitialAd;

	
	/**
	 * Minutes come from a whole-minute conversion and seconds are what remains after taking those
	 * minutes off. For example, 125,000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as
	 * "02:05". Minutes are not capped at 59, so 3,900,000 ms shows as "65:00".
	 */
	@SuppressLint("NewApi")
	public static String formatDuration(long milliSeconds) {

		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
				TimeUnit.MILLISECONDS.toSeconds(milliSeconds)
						- TimeUnit.MINUTES
								.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes(milliSeconds)));
	}
	/**
	 * A new ad object is built on every call, which means on every onResume. The listener only
	 * logs load errors, so a failed load leaves nothing to show.
	 */
	private void loadInterstitialAd() {
		// Create the interstitial ad
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError error) {
				Log.d("ddss", "" + error.getErrorMessage());
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		interstitialAd.loadAd();
	}
	private void showInterstitialAd() {
		// A click that comes before the ad has loaded shows nothing; no ad is queued for later.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}


	private void initImageLoader() {

		// The loader is a process-wide singleton, set up with memory and disc caching and with
		// views cleared before each load.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).build()).build();
		imageLoader.init(config);
	}

	/**
	 * The selection matches any DATA path that contains "<folder>/merger", and rows are sorted by
	 * DATE_ADDED, newest first. RowBinder reads size and duration by position (6 and 11), so the
	 * order of this projection must stay as it is.
	 */
	private Cursor queryAudioCursor() {
		final String MERGER = getResources().getString(R.string.folder_name)
				+ "/merger";
		Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATE_ADDED,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_RINGTONE,
				MediaStore.Audio.Media.IS_ALARM,
				MediaStore.Audio.Media.IS_NOTIFICATION,
				MediaStore.Audio.Media.IS_MUSIC,
				MediaStore.Audio.Media.DURATION };
		String whereClause = MediaStore.Audio.Media.ARTIST + " like '"
				+ MERGER + "%'";
		String[] selectionArgs = { "%" + MERGER + "%" };
		String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
		ContentResolver cr = getContentResolver();
		return cr.query(audioUri, projection, MediaStore.Audio.Media.DATA
				+ " like ? ", selectionArgs, sortOrder);
	}

	/**
	 * Makes the app folder at the root of external storage if it is absent; createMergerFolder
	 * makes the "merger" subfolder that queryAudioCursor matches on.
	 */
	public void createFolder() {
		File folder = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.folder_name));
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	public void openPlayer(int position) {

		try {
			// getItem returns the adapter's cursor already moved to this row, so the DATA column
			// read next belongs to the tapped item.
			Cursor audioCursor = (Cursor) cursorAdapter.getItem(position);
			String path = audioCursor.getString(audioCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			Log.e("", "Position" + position);
			Log.e("", "Path" + path);

			Intent i = new Intent(Asha_Marcus_MainActivity.this,
					Created_Meregr_Mp3_view.class);
			// The file path is passed under the "videourl" key together with the row position and
			// a false "isfrommain" flag.
			i.putExtra("videourl", path);
			i.putExtra("position", position);
			i.putExtra("isfrommain", false);
			startActivityForResult(i, 99);
			// This activity finishes right after starting the player, so going back from the
			// player does not return to this screen.
			finish();
		} catch (Exception e) {
		}
	}

	public void createMergerFolder() {
		File folder = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.folder_name) + "/merger");
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, and the splash screen is then started in its place.
		super.onBackPressed();
		startActivity(new Intent(this, SplashActivity.class));

	}

	/**
	 * This method initialise all the views in the layout
	 * 
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asha_marcus_activity_main);
		initImageLoader();
		createFolder();
		createMergerFolder();

		floatButton = (ImageView) findViewById(R.id.iv_FloatButton);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(Asha_Marcus_MainActivity.this,
						SplashActivity.class);
				startActivity(i);
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		floatButton.setOnClickListener(new SelectAudioClickListener());
		// Clearing the static list keeps choices from an earlier session from carrying into the
		// next one.
		selectedAudios.clear();
		audioCursor = this.queryAudioCursor();

		// ARTIST, ALBUM and TITLE all bind to row_title; the adapter binds the columns in order,
		// so the title, bound last, is the text that stays. DATE_ADDED is not handled by
		// RowBinder, so it is shown as the raw stored number.
		cursorAdapter = new SimpleCursorAdapter(getApplicationContext(),
				R.layout.asha_marcus_row_select_audio, audioCursor, new String[] {
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.SIZE,
						MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.DATE_ADDED }, new int[] {
						R.id.row_title, R.id.row_title, R.id.row_title,
						R.id.row_icon, R.id.size, R.id.time, R.id.date }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				return super.getView(position, convertView, parent);

			}

		};

		listView.setAdapter(cursorAdapter);
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new ItemClickListener());
		cursorAdapter.setViewBinder(new RowBinder());
		titleView = (TextView) findViewById(R.id.textViewTitle);
		// Created once here and then acquired in onResume and released in onPause, so each acquire
		// has a matching release.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK,
						"DoNjfdhotDimScreen");

	}

	@Override
	protected void onResume() {
		super.onResume();

		loadInterstitialAd();

		// These static lists are shared with the editing screens; clearing them on every return
		// here starts each new merge with empty state.
		EditorState.ORIGINAL_AUDIO_TRACK_LIST.clear();
		EditorState.NEW_MERGED_AUDIO_TRACK_LIST.clear();
		EditorState.MERGED_TEMP_FILES_LIST.clear();
		EditorState.NEW_MERGED_FILE_PATH.clear();
		EditorState.SRT_TRACK_LIST.clear();
		// Acquired on every resume and released on pause. A FULL_WAKE_LOCK keeps the screen at
		// full brightness while it is held.
		wakeLock.acquire();

	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	@Override
	protected void onDestroy() {
		// Closes the media store cursor that the list shows.
		cursorAdapter.changeCursor(null);
		super.onDestroy();
	}

	/**
	 * The next screen is started first and the interstitial, if loaded, is shown on top of it.
	 */
	class SelectAudioClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			startActivity(new Intent(Asha_Marcus_MainActivity.this,
					SelectAudio.class));
			showInterstitialAd();
		}

	}

	/**
	 * This listener is used register row touch event
	 * */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long lastPosition) {
			Log.e("", "position " + position);

			openPlayer(position);
		}

	}

	/**
	 * Returning true tells the adapter that the view has been filled here; false leaves the view
	 * to the adapter's default text binding.
	 */
	class RowBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean isHandled = true;
			if (view.getId() == R.id.row_icon) {
				ImageView iconView = (ImageView) view;
				iconView.setImageResource(R.drawable.ic_music);
			} else if (view.getId() == R.id.size) {
				TextView sizeView = (TextView) view;
				// Bytes are converted to MB and rounded to one decimal. For example, 5,452,595
				// bytes gives 5.19999, which is shown as "5.2 MB". A null size reads as 0.
				float size = cursor.getLong(6) / 1048576f;
				float sizeInMb = Math.round(size * 10) / 10.0f;
				if (sizeInMb < 10) {
					sizeView.setText("Size : " + sizeInMb + " MB");
				} else {
					sizeView.setText("Size : " + sizeInMb + " MB");
				}
			} else if (view.getId() == R.id.time) {
				try {
					
					TextView timeView = (TextView) view;
					// Column 11 is DURATION in the projection that queryAudioCursor builds.
					long milliSeconds = cursor.getLong(11);
					timeView.setText("Time:" + formatDuration(milliSeconds));
				
				} catch (NumberFormatException e) {
					e.printStackTrace();

				}
			} else {
				isHandled = false;
			}
			return isHandled;
		}
	}
}
