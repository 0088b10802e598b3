/*
 * Plays one audio file, whose path arrives as the "videourl" extra, through a VideoView, with a
 * seek bar, elapsed and total time labels, and share, delete and merge buttons. Play toggles the
 * playing flag and starts a 200 ms polling runnable that pushes the playback position into the
 * seek bar; pausing, completion, sharing and deleting remove that runnable. Delete removes the
 * file and its MediaStore row, then returns to Merge after a two-second progress dialog. Merge
 * looks the path up in MediaStore, fills AudioRepository's parallel lists with that single track
 * and opens Merge. An interstitial ad is created and loaded in onCreate, shown on play once
 * loaded, and reloaded after each close.
 */
package cm.asha.audiomerger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cm.asha.audiomerger.util.AudioRepository;
import cm.asha.audiomerger.util.CursorHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.toolsworld.audiomerger.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class Asha_Marcus_Ringtone_View extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Created in onCreate before any click can reach showInterstitial, which still checks it for
	 * null.
	 */
	private InterstitialAd interstitialAd;

	ImageView playButton, prevButton, backButton, shareButton, deleteButton,
			thumbnailView,mergeButton;

	Long albumId;

	TextView startTimeView, endTimeView;
	VideoView videoView;
	RelativeLayout videoLayout;
	SeekBar seekBar;
	/**
	 * Track length in milliseconds, set only once the player is prepared, so it is 0 before that;
	 * it is both the seek bar maximum and the end-of-track value in the polling runnable.
	 */
	int durationMs = 0;
	Handler handler = new Handler();
	/**
	 * True after a tap started playback; the play listener reads it to pick pause or start, and
	 * delete, share and the completion handler reset it.
	 */
	boolean playing = false;

	View.OnClickListener deleteListener = new DeleteClickListener();

	class DeleteClickListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Pausing first stops the polling runnable and restores the play icon, so the dialog
			// never sits over a track that keeps playing.
			if (videoView.isPlaying()) {
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setBackgroundResource(R.drawable.play);
				playing = false;
			}

			DialogInterface.OnClickListener deleteConfirmListener = new DeleteConfirmListener();
			new AlertDialog.Builder(v.getContext())
					.setMessage("Delete this MP3?")
					.setPositiveButton("Yes", deleteConfirmListener)
					.setNegativeButton("No", deleteConfirmListener).show();
		}

		class DeleteConfirmListener implements
				DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button acts; "No" falls through and the dialog just closes.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The file is removed at once; the progress dialog and the delayed runnable
					// only hold the screen for 2000 ms before leaving for Merge.
					deleteMediaFile(videoPath);

					progressDialog = new ProgressDialog(Asha_Marcus_Ringtone_View.this);
					progressDialog.setMessage("Deleting...");
					progressDialog.show();

					handler.postDelayed(deleteRunnable, 2000);

					break;
				}
			}

		}
	}

	View.OnClickListener playListener = new PlayPauseClickListener();

	View.OnClickListener shareListener = new ShareClickListener();

	class PlayPauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("", "play status " + playing);
			// Pause branch: stopping the runnable keeps the seek bar frozen at the paused
			// position.
			if (playing) {
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setVisibility(View.VISIBLE);
				thumbnailView.setVisibility(View.VISIBLE);
				prevButton.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.play);
			} else {
				// Seek bar progress is in milliseconds because its max is the duration, so
				// playback resumes exactly where the bar was left or dragged.
				videoView.seekTo(seekBar.getProgress());
				videoView.start();
				// First progress tick; the runnable then reposts itself every 200 ms while
				// playing.
				handler.postDelayed(progressRunnable, 200);
				videoView.setVisibility(View.VISIBLE);
				prevButton.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.pause);
				showInterstitial();

			}
			// Flipped after either branch, so the next tap takes the opposite branch.
			playing = !playing;
		}
	}

	String videoPath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * If no ad has finished loading, nothing is shown and playback goes on; a new load starts only
	 * after an ad closes.
	 */
	private void showInterstitial() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onBackPressed() {

		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		}

		Window win = getWindow();
		// Drops keep-screen-on before leaving, since playback stops here.
		win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent backIntent = new Intent(this, Merge.class);

		// CLEAR_TASK with NEW_TASK starts Merge in a fresh task, removing this screen and
		// everything beneath it from the back stack.
		backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(backIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asha_marcus_ringtone_view);

		interstitialAd = createInterstitial();
		loadAdRequest();

		// Every action below keys off this path: playback source, thumbnail name, share stream,
		// delete target and merge lookup.
		videoPath = getIntent().getStringExtra("videourl");
		videoView = (VideoView) findViewById(R.id.vvScreen);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		seekBar.setOnSeekBarChangeListener(this);

		startTimeView = (TextView) findViewById(R.id.tvStartVideo);
		endTimeView = (TextView) findViewById(R.id.tvEndVideo);
		shareButton = (ImageView) findViewById(R.id.btnShareVideo);
		shareButton.setOnClickListener(shareListener);

		prevButton = (ImageView) findViewById(R.id.play_prev);
		deleteButton = (ImageView) findViewById(R.id.btnDeleteVideo);
		deleteButton.setOnClickListener(deleteListener);
		backButton = (ImageView) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new BackClickListener());
		videoView.setVideoPath(videoPath);
		videoView.seekTo(100);

		Log.e("", "name ::" + videoPath);
		// For "/sdcard/Music/song.mp3" this gives name "song.mp3" and baseName "song"; a name with
		// no dot makes lastIndexOf return -1 and substring throw.
		String name = videoPath.substring(videoPath.lastIndexOf("/") + 1);
		String baseName = name.substring(0, name.lastIndexOf("."));
		thumbnailView = (ImageView) findViewById(R.id.ivScreen);

		try {
			// The thumbnail path goes under Android/data/<package> on external storage when
			// mounted, otherwise under internal files; any exception leaves thumbnailFile null.
			if (Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState())) {
				thumbnailFile = new File(Environment
						.getExternalStorageDirectory()
						+ "/Android/data/"
						+ getPackageName(), baseName + ".jpg");
			} else {
				thumbnailFile = new File(getFilesDir(), baseName + ".jpg");
			}

		} catch (Exception e) {
		}
		videoView.setOnErrorListener(new ErrorListener());
		videoView.setOnPreparedListener(new PreparedListener());
		videoView.setOnCompletionListener(new CompletionListener());

		playButton = (ImageView) findViewById(R.id.btnPlayVideo);
		// Replaces the CompletionListener registered just above, since a VideoView keeps one
		// completion listener; unlike that class, this handler also clears playing so the next tap
		// starts playback.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView.setVisibility(View.GONE);
				thumbnailView.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.play);
				prevButton.setVisibility(View.VISIBLE);
				videoView.seekTo(0);
				seekBar.setProgress(0);
				startTimeView.setText("00:00");
				handler.removeCallbacks(progressRunnable);
				playing = false;
			}
		});

		videoLayout = (RelativeLayout) findViewById(R.id.flVideoView);
		videoFile = new File(videoPath);
		if (videoFile.exists()) {
			videoFile.getName().split("_", 2);
		}

		playButton.setOnClickListener(playListener);
		// Tapping anywhere on the video area toggles play the same way as the button.
		videoLayout.setOnClickListener(playListener);

		mergeButton = (ImageView)findViewById(R.id.merge);

		mergeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Any failure, such as a cursor or column problem, is swallowed and the screen
					// stays as it is.
					selectAudioByPath(getApplicationContext(), videoPath);
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * The ad unit id comes from a string resource; reloading in onAdClosed keeps a fresh ad ready
	 * for the next play tap.
	 */
	private InterstitialAd createInterstitial() {
		InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAdRequest();
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}
		});
		return interstitial;
	}

	/**
	 * Needs interstitialAd to be assigned first, which onCreate does on the line before the first
	 * call.
	 */
	private void loadAdRequest() {
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		interstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {

		// Cancels a pending delete navigation so it cannot start Merge or finish after this
		// activity is destroyed.
		handler.removeCallbacks(deleteRunnable);
		Window win = getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();

	}

	/**
	 * Resets the UI to the stopped state at position 0, but leaves the playing flag untouched.
	 */
	class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {

			videoView.setVisibility(View.GONE);
			thumbnailView.setVisibility(View.VISIBLE);
			playButton.setBackgroundResource(R.drawable.play);
			playButton.setVisibility(View.VISIBLE);
			prevButton.setVisibility(View.VISIBLE);
			videoView.seekTo(0);
			seekBar.setProgress(0);
			startTimeView.setText("00:00");
			handler.removeCallbacks(progressRunnable);
		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call the completion
	 * listener.
	 */
	class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast.makeText(getApplicationContext(),
					"Video Player Not Supproting", Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	/**
	 * Runs 2000 ms after a confirmed delete; it uses NEW_TASK with CLEAR_TOP, without CLEAR_TASK
	 * as in the back path.
	 */
	class DeleteDelayRunnable implements Runnable {
		@Override
		public void run() {
			progressDialog.dismiss();

			handler.removeCallbacks(deleteRunnable);

			Intent intent = new Intent(Asha_Marcus_Ringtone_View.this, Merge.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
			finish();
		}
	}

	class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Duration is in milliseconds; using it as the seek bar max maps progress one to one
			// onto playback position.
			durationMs = videoView.getDuration();
			seekBar.setMax(durationMs);
			startTimeView.setText("00:00");

			try {
				// For example 185000 ms is shown as "03:05".
				endTimeView.setText(formatDuration(durationMs));
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Polling loop driven by postDelayed; pause, completion, share and delete remove it, since
	 * handler.removeCallbacks matches this same instance.
	 */
	class ProgressUpdateRunnable implements Runnable {
		@Override
		public void run() {
			if (videoView.isPlaying()) {
				int currentProgress = videoView.getCurrentPosition();
				seekBar.setProgress(currentProgress);
				try {
					startTimeView.setText(formatDuration(currentProgress));
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}

				// Exact equality with the duration rarely hits, so the completion handler usually
				// does the reset instead.
				if (currentProgress == durationMs) {
					seekBar.setProgress(0);
					startTimeView.setText("00:00");
					handler.removeCallbacks(progressRunnable);
				} else {
					handler.postDelayed(progressRunnable, 200);
				}
			} else {
				// Reached when a tick finds the player stopped; the bar and label snap to the full
				// length and the loop ends.
				seekBar.setProgress(durationMs);
				try {
					startTimeView.setText(formatDuration(durationMs));
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				handler.removeCallbacks(progressRunnable);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags seek the player; the runnable's own setProgress calls arrive with fromUser
		// false, which avoids a seek-update feedback loop.
		if (fromUser) {
			videoView.seekTo(progress);
			try {
				startTimeView.setText(formatDuration(progress));
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (videoView.isPlaying()) {
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setBackgroundResource(R.drawable.play);
				playing = false;
			}

			// Shares the same file as a file Uri with a video MIME type through the system
			// chooser.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video To MP3");
			shareIntent.setType("video/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(videoPath)));
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "video");
			startActivity(Intent.createChooser(shareIntent, "Where to Share?"));
		}

	}

	/**
	 * Minutes are the total whole minutes and seconds the remainder: 185000 ms gives 3 and 185 -
	 * 180 = 5, so "03:05". Minutes are not capped at 59, so 3700000 ms gives "61:40".
	 */
	public static String formatDuration(long duration)
			throws java.text.ParseException {
		long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(duration)
				- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
						.toMinutes(duration));
		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Built once per activity so the same instances are posted and removed.
	 */
	Runnable deleteRunnable = new DeleteDelayRunnable();
	Runnable progressRunnable = new ProgressUpdateRunnable();
	File videoFile, thumbnailFile;
	ProgressDialog progressDialog = null;

	/**
	 * The LIKE pattern %path% matches any row whose DATA contains the path, and the descending _ID
	 * order makes moveToFirst take the most recently added match. managedQuery ties the cursor to
	 * this activity's lifecycle.
	 */
	public void selectAudioByPath(Context ctx, String _path) {

		Log.e("", "== File Path ====" + _path);

		String selection = MediaColumns.DATA + "  like ?";
		String[] selectionArgs = { "%" + _path + "%" };
		String sortOrder = " " + Media._ID + " DESC";
		Cursor cursor = managedQuery(
				Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DATA, Media.DISPLAY_NAME,
						Media.SIZE, Media.DURATION, Media.DATE_ADDED,
						Media.ALBUM, Media.ALBUM_ID }, selection,
				selectionArgs, sortOrder);
		// With no matching row nothing happens and Merge is not opened.
		if (cursor.moveToFirst()) {
			Uri base = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
					CursorHelper.getAudioId(cursor));
			String name = cursor.getString(cursor
					.getColumnIndexOrThrow(Media.DISPLAY_NAME));
			String path = cursor.getString(cursor
					.getColumnIndex(MediaColumns.DATA));
			long time = cursor.getLong(cursor
					.getColumnIndexOrThrow(Media.DURATION));

			// Same minutes:seconds rule as formatDuration.
			String vidDuration = String.format(
					"%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(time),
					TimeUnit.MILLISECONDS.toSeconds(time)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes(time)));

			int vidSize = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaColumns.SIZE));

			albumId = cursor.getLong(cursor
					.getColumnIndexOrThrow(Media.ALBUM_ID));
			Log.e("", "path " + path);
			Log.e("", "name " + name);
			Log.e("", "vid duration" + vidDuration);
			Log.e("", "vid size" + formatFileSize(vidSize, true));
			Log.e("", "album Id" + albumId);
			fileSize = formatFileSize(vidSize, true);
			durationText = vidDuration;

			// These five lists are parallel by index; clearing them first leaves Merge with
			// exactly this one track at index 0.
			AudioRepository.ids.clear();
			AudioRepository.paths.clear();
			AudioRepository.titles.clear();
			AudioRepository.sizes.clear();
			AudioRepository.durations.clear();

			String fileName = new File(path).getName().replace(".mp3", "");

			Log.e("", "name of file :" + fileName);

			// Strips only the last extension: "/x/a.b.mp3" gives "a.b".
			String name1 = path.substring(path.lastIndexOf("/") + 1);

			String finalName = name1.substring(0, name1.lastIndexOf("."));

			// Stores the album id, not the media _ID, in the ids list.
			AudioRepository.ids.add(albumId);
			AudioRepository.paths.add(path);
			AudioRepository.titles.add(finalName);
			AudioRepository.sizes.add(fileSize);
			AudioRepository.durations.add(durationText);

			videoView.pause();

			Intent mergeIntent = new Intent(
					Asha_Marcus_Ringtone_View.this, Merge.class);
			startActivity(mergeIntent);
		}

	}

	String fileSize;
	String durationText;

	/**
	 * Scales by powers of 1000 (SI) or 1024. For example, 2500000 with SI gives exp = 2, prefix
	 * "M", so "2.5 MB"; 2048 binary gives exp = 1, "Ki", so "2.0 KiB"; anything below the unit
	 * stays in bytes, such as "999 B".
	 */
	public static String formatFileSize(long size, boolean isSi) {
		int unit = isSi ? 1000 : 1024;
		if (size < unit)
			return size + " B";
		int exp = (int) (Math.log(size) / Math.log(unit));
		String pre = (isSi ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
				+ (isSi ? "" : "i");
		return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
	}

	/**
	 * Removes the file and then the MediaStore row whose _data equals the same path; if the file
	 * is already gone, the row is left alone.
	 */
	public void deleteMediaFile(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			file.delete();

			getContentResolver().delete(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data =?",
					new String[] { filename });
		}
	}
}
