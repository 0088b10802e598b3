/*
 * Plays a finished merged audio file through a VideoView and lets the user seek, pause, share or
 * delete it, or set it as the phone ringtone. onCreate reads the file path, list position and
 * origin flag from the launching intent, wires the views and listeners, and loads an interstitial
 * ad that is shown each time playback starts. Playback state is shared through isPlaying, duration
 * and one Handler. The prepared listener fixes the duration and the seek bar range, and
 * ProgressUpdater re-posts itself every 200 ms while playing to move the bar and the clock.
 * Deleting removes the file and its media store row, then after two seconds returns to the main
 * screen.
 */
package cm.asha.audiomerger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.toolsworld.audiomerger.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class Created_Meregr_Mp3_view extends Activity implements SeekBar.OnSeekBarChangeListener {

	VideoView videoView;
	RelativeLayout videoContainer;
	SeekBar seekBar;
	TextView startTimeView, endTimeView, setRingButton;
	ImageView playButton, prevButton, thumbnailView, shareButton,
			deleteButton, backButton;

	/**
	 * Length of the file in milliseconds, set when the player is prepared. It stays 0 until then,
	 * so a ringtone set before preparation stores a duration of 0.
	 */
	int duration = 0;
	/**
	 * Created with the activity, so its runnables run on the UI thread and may touch views
	 * directly.
	 */
	Handler handler = new Handler();

	File videoFile, thumbnailFile;
	/**
	 * Read from the "isfrommain" extra; it decides which intent DeleteFinishRunnable builds.
	 */
	boolean fromMain = false;
	/**
	 * Flipped by PlayPauseClickListener and forced back to false by delete, share and the inline
	 * completion listener, so the next tap starts playback.
	 */
	boolean isPlaying = false;
	View.OnClickListener deleteClickListener = new DeleteClickListener();
	View.OnClickListener playClickListener = new PlayPauseClickListener();
	View.OnClickListener shareClickListener = new ShareClickListener();
	ProgressDialog progressDialog = null;
	Uri ringtoneUri;
	/**
	 * Read from the "position" extra, default 0, and handed back to the main screen after a delete
	 * when fromMain is false.
	 */
	int startPosition = 0;
	Runnable deleteFinishRunnable = new DeleteFinishRunnable();
	Runnable progressRunnable = new ProgressUpdater();
	/**
	 * Absolute path of the audio file; onCreate, delete and share all read it.
	 */
	String videoUrl = "";
	private InterstitialAd interstitialAd;

	/**
	 * Whole minutes, then the leftover seconds, each padded to two digits. For example 125000 ms
	 * gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not wrapped at 60, so
	 * 3725000 ms gives "62:05".
	 */
	public static String formatDuration(long duration) {
		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(duration),
				TimeUnit.MILLISECONDS.toSeconds(duration)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(duration)));
	}

	/**
	 * Shows the rating dialog on every onCreate; the form submit callback does nothing.
	 */
	private void showPromoDialog() {
		new RatingDialog.Builder(this).threshold(3f)
				.positiveButtonBackgroundColor(R.color.colorAccent)
				.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
					@Override
					public void onFormSubmitted(String event) {

					}
				}).build().show();
	}

	/**
	 * The ad unit ID comes from a string resource. Reloading in onAdClosed keeps a fresh ad ready
	 * for the next time playback starts.
	 */
	private InterstitialAd createInterstitialAd() {
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitialAd.setAdListener(new AdListener (){
			// reload a fresh ad once the current one is dismissed
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}

			@Override
			public void onAdLeftApplication() {

			}

			@Override
			public void onAdOpened() {

			}
		});
		return interstitialAd;
	}

	/**
	 * Works on the interstitialAd field, so that field must be assigned first, as onCreate does.
	 */
	private void loadInterstitialAd() {
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(interstitialRequest);
	}

	/**
	 * Shows nothing and does not wait if no ad has finished loading yet.
	 */
	private void showInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Removes the file first, then the media store row whose _data column equals the path. If the
	 * file is already gone, neither step runs, and the result of delete() is ignored.
	 */
	public void deleteMp3File(String mp3FilePath) {
		File file = new File(mp3FilePath);
		if (file.exists()) {
			file.delete();
			Created_Meregr_Mp3_view.this
					.getContentResolver()
					.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							"_data =?", new String[] { mp3FilePath });
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Stops playback, drops the keep-screen-on flag, then starts the main screen with CLEAR_TASK
	 * and NEW_TASK, so the current task stack is replaced rather than popped.
	 */
	@Override
	public void onBackPressed() {
		if (videoView != null && videoView.isPlaying())
			videoView.pause();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (fromMain) {
			Intent intent = new Intent(this, Asha_Marcus_MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, Asha_Marcus_MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.created_mereger_mp3_view);

		interstitialAd = createInterstitialAd();
		loadInterstitialAd();

		showPromoDialog();

		Intent intent = getIntent();
		// Precondition: this extra must be a non-null path whose last segment contains a dot, or
		// the substring calls below throw.
		videoUrl = intent.getStringExtra("videourl");
		startPosition = intent.getIntExtra("position", 0);
		fromMain = intent.getBooleanExtra("isfrommain", false);

		videoView = (VideoView) findViewById(R.id.vvScreen);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		seekBar.setOnSeekBarChangeListener(this);
		startTimeView = (TextView) findViewById(R.id.tvStartVideo);
		endTimeView = (TextView) findViewById(R.id.tvEndVideo);

		shareButton = (ImageView) findViewById(R.id.btnShareVideo);
		shareButton.setOnClickListener(shareClickListener);

		prevButton = (ImageView) findViewById(R.id.play_prev);

		deleteButton = (ImageView) findViewById(R.id.btnDeleteVideo);
		deleteButton.setOnClickListener(deleteClickListener);

		backButton = (ImageView) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new BackClickListener());

		videoView.setVideoPath(videoUrl);
		videoView.seekTo(100);

		Log.e("", "name ::" + videoUrl);

		// For "/sdcard/Music/merge_01.mp3" name becomes "merge_01.mp3" and baseName "merge_01". A
		// file name with no dot makes lastIndexOf return -1, and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		final String name = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
		final String baseName = name.substring(0, name.lastIndexOf("."));

		thumbnailView = (ImageView) findViewById(R.id.ivScreen);
		// Chooses app-specific external storage when it is mounted, otherwise internal files. Any
		// exception is swallowed, which leaves thumbnailFile null.
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				thumbnailFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/data/" + getPackageName(), baseName
								+ ".jpg");
			} else {
				thumbnailFile = new File(getFilesDir(), baseName + ".jpg");
			}
		} catch (Exception e) {
		}

		videoView.setOnErrorListener(new VideoErrorListener());
		videoView.setOnPreparedListener(new VideoPreparedListener());
		videoView.setOnCompletionListener(new VideoCompletionListener());
		playButton = (ImageView) findViewById(R.id.btnPlayVideo);
		// A VideoView holds one completion listener, so this one replaces the one set just above.
		// It rewinds to 0, stops the progress updates and resets isPlaying.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				videoView.setVisibility(View.GONE);
				thumbnailView.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.play);
				prevButton.setVisibility(View.VISIBLE);

				videoView.seekTo(0);
				seekBar.setProgress(0);
				startTimeView.setText("00:00");
				handler.removeCallbacks(progressRunnable);

				isPlaying = false;
			}
		});
		videoContainer = (RelativeLayout) findViewById(R.id.flVideoView);

		videoFile = new File(videoUrl);
		if (videoFile.exists()) {
			String fileName = videoFile.getName();
			String[] parseName = fileName.split("_", 2);
		}

		// The play button and a tap anywhere on the player area share one toggle.
		playButton.setOnClickListener(playClickListener);
		videoContainer.setOnClickListener(playClickListener);

		setRingButton = (TextView) findViewById(R.id.set_ring);
		// Registers the file in the media store as a ringtone-only audio entry and then tries to
		// make it the default ringtone. The title is the file name without its extension.
		setRingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA,
						videoFile.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, baseName);
				values.put(MediaStore.MediaColumns.SIZE, videoFile.length());
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
				values.put(MediaStore.MediaColumns.DURATION, duration);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				Uri contentUri = Uri.parse("current song file path");
				Log.i("TAG", "the absolute path of the file is :"
						+ videoFile.getAbsolutePath());
				// Picks the internal or external audio table from the path, so the delete and the
				// insert below both act on the table that holds this file.
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(videoFile
						.getAbsolutePath());
				// drop any existing media entry for this file before inserting it again
				getContentResolver().delete(
						uri,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { videoFile.getAbsolutePath() });
				// Holds the newly inserted row, which becomes the default ringtone below.
				ringtoneUri = getContentResolver().insert(uri, values);
				System.out.println("uri==" + uri);
				Log.i("TAG", "the ringtone uri is :" + ringtoneUri);
				// From API 23 the default ringtone can be changed only after the user grants
				// write-settings access. Without it, this tap opens that settings page for this
				// package and leaves the ringtone unchanged. Below API 23 it is always set.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean canWriteSettings = Settings.System
							.canWrite(Created_Meregr_Mp3_view.this);
					if (canWriteSettings) {
						RingtoneManager.setActualDefaultRingtoneUri(
								Created_Meregr_Mp3_view.this,
								RingtoneManager.TYPE_RINGTONE, ringtoneUri);

					} else {
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:"
								+ Created_Meregr_Mp3_view.this
										.getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Created_Meregr_Mp3_view.this.startActivity(intent);
					}
				} else {
					RingtoneManager.setActualDefaultRingtoneUri(
							Created_Meregr_Mp3_view.this,
							RingtoneManager.TYPE_RINGTONE, ringtoneUri);
				}

				Toast toast = Toast.makeText(
						Created_Meregr_Mp3_view.this.getApplicationContext(),
						"Ringtone set Succsesfully", 1000);
				toast.show();

			}
		});

	}

	@Override
	protected void onDestroy() {
		// Cancels a pending delete-finish step so it cannot start an activity after this one is
		// destroyed.
		handler.removeCallbacks(deleteFinishRunnable);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek the player. The updater's own setProgress calls arrive with
		// fromUser false, so they do not seek back into the player.
		if (fromUser) {
			videoView.seekTo(progress);
			startTimeView.setText(formatDuration(progress));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	/**
	 * Pauses playback and stops the progress updates before asking, so the dialog does not appear
	 * over running audio.
	 */
	class DeleteClickListener implements View.OnClickListener {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View view) {
			if(videoView.isPlaying()){
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setBackgroundResource(R.drawable.play);
				isPlaying = false;
			}
			ConfirmDeleteListener listener = new ConfirmDeleteListener();
			new AlertDialog.Builder(view.getContext())
					.setMessage("Delete this MP3?")
					.setPositiveButton("Yes", listener)
					.setNegativeButton("No", listener).show();
		}

		/**
		 * Only the positive button acts. "No" simply closes, because AlertDialog dismisses itself
		 * on any button click.
		 */
		class ConfirmDeleteListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					deleteMp3File(videoUrl);
					progressDialog = new ProgressDialog(Created_Meregr_Mp3_view.this);
					progressDialog.setMessage("Deleting...");
					progressDialog.show();
					// leave the screen after a short delay
					handler.postDelayed(deleteFinishRunnable, 2*1000);
					break;
				}
			}
		}
	}
	
	/**
	 * Dismisses the dialog created in ConfirmDeleteListener, so it must only run after that dialog
	 * exists. When launched from the main screen it returns with CLEAR_TOP and NEW_TASK; otherwise
	 * it passes startPosition back.
	 */
	class DeleteFinishRunnable implements Runnable {
		@Override
		public void run() {
			progressDialog.dismiss();
			handler.removeCallbacks(deleteFinishRunnable);
			if(fromMain){
				Intent intent = new Intent(Created_Meregr_Mp3_view.this,
						Asha_Marcus_MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(Created_Meregr_Mp3_view.this,
						Asha_Marcus_MainActivity.class);
				intent.putExtra("position", startPosition);
				startActivity(intent);
				finish();
			}

		}
	}

	/**
	 * isPlaying is flipped only after the branch runs, so it always describes the state the tap
	 * produced.
	 */
	class PlayPauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Log.e("", "play status " + isPlaying);
			if (isPlaying) {
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setVisibility(View.VISIBLE);
				thumbnailView.setVisibility(View.VISIBLE);
				prevButton.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.play);
			} else {
				// Seeking to the bar's value first honors any drag made while paused.
				videoView.seekTo(seekBar.getProgress());
				videoView.start();
				// The first progress update comes 200 ms after start.
				handler.postDelayed(progressRunnable, 200);
				videoView.setVisibility(View.VISIBLE);
				prevButton.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.pause);

				showInterstitialAd();
			}
			isPlaying = !isPlaying;
		}
	}

	/**
	 * While playing, copies the player position into the seek bar and clock and re-posts itself
	 * every 200 ms. For example, at 12345 ms of a 30000 ms file the bar shows 12345 and the clock
	 * "00:12".
	 */
	class ProgressUpdater implements Runnable {

		@Override
		public void run() {
			if(videoView.isPlaying()){
				int currentPosition = videoView.getCurrentPosition();
				seekBar.setProgress(currentPosition);
				startTimeView
						.setText(formatDuration(currentPosition));

				// The chain stops on an exact match with duration and resets the bar to 0; any
				// other position schedules the next tick.
				if(currentPosition == duration){
					seekBar.setProgress(0);
					startTimeView.setText("00:00");
					handler.removeCallbacks(progressRunnable);
				} else {
					handler.postDelayed(progressRunnable, 200);
				}
			} else {
				// Once playback has stopped, the bar and the clock snap to the full duration and
				// the chain ends.
				seekBar.setProgress(duration);
				startTimeView
						.setText(formatDuration(duration));

				handler.removeCallbacks(progressRunnable);
			}
		}
	}

	class ShareClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if(videoView.isPlaying()){
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setBackgroundResource(R.drawable.play);
				isPlaying = false;
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, "Video To MP3");
			share.setType("video/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoUrl)));
			share.putExtra(Intent.EXTRA_TEXT, "video");

			startActivity(Intent.createChooser(share, "Where to Share?"));

		}

	}

	/**
	 * Resets the player view, the bar and the clock to the start, but leaves isPlaying as it is.
	 */
	class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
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

	class VideoErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast.makeText(getApplicationContext(),
					"Video Player Not Supproting", Toast.LENGTH_SHORT).show();
			// Returning true marks the error as handled, so VideoView shows no dialog of its own
			// and the completion listener is not called.
			return true;
		}
	}

	class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The bar's max and the positions are both in milliseconds, so progress values can be
			// passed straight to seekTo.
			duration = videoView.getDuration();
			seekBar.setMax(duration);
			startTimeView.setText("00:00");
			endTimeView.setText(formatDuration(duration));
		}
	}
}
