/*
 * Lets the user cut one stretch out of an audio track. onCreate reads the track's length, title
 * and album id from the media store, makes both bars span the whole track and wires the buttons.
 * Play seeks to the start bar's value, and a polling runnable pauses at the end bar's value. Save
 * builds an ffmpeg command that CutTask runs in the background. onCutFinished then scans the piece
 * and either appends it to the merge list and opens Merge, or opens it in the preview.
 */
package cm.asha.audiomerger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cm.asha.audiomerger.util.AudioRepository;

import com.common.videomakingtenmb.videomakingcallingclass;
import com.toolsworld.audiomerger.R;

import java.io.File;

/**
 * Editor for the track in the "filename" extra: two bars choose the start and the end of the part
 * to keep, play plays that part, and save cuts it with ffmpeg into "Custom Video/music". With
 * "check" true the piece joins the merge list and Merge opens; otherwise it opens in the clip
 * preview.
 */
public class Asha_Marcus_RingdroidEditActivity extends Activity {

	String filePath;
	boolean check;
	String title;
	long albumId;
	/**
	 * Track length in milliseconds from the media store; it is also the max of both bars, so bar
	 * progress is a position in ms. Stays 0 when the store has no row for the path.
	 */
	int durationMs;
	/**
	 * Output path, set by SaveClickListener before CutTask starts and read by onCutFinished.
	 */
	String piecePath;
	/**
	 * Follows the button rather than the player; every play/pause click flips it, including the
	 * click StopAtEndRunnable performs.
	 */
	boolean isPlaying = false;
	Handler handler = new Handler();
	Runnable stopAtEndRunnable = new StopAtEndRunnable();
	/**
	 * Created in CutTask.onPreExecute and dismissed in onCutFinished.
	 */
	ProgressDialog progressDialog = null;

	TextView nameView, startTimeView, endTimeView;
	SeekBar startBar, endBar;
	VideoView player;
	ImageView playButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asha_marcus_edit);

		filePath = getIntent().getStringExtra("filename");
		check = getIntent().getBooleanExtra("check", false);
		// Must run before the bars are set up, since it fills durationMs.
		readTrackRow();

		nameView = (TextView) findViewById(R.id.edit_name);
		nameView.setText(new File(filePath).getName());
		startTimeView = (TextView) findViewById(R.id.edit_start_time);
		endTimeView = (TextView) findViewById(R.id.edit_end_time);
		startBar = (SeekBar) findViewById(R.id.edit_start);
		endBar = (SeekBar) findViewById(R.id.edit_end);
		startBar.setOnSeekBarChangeListener(new TimeChangeListener(startTimeView, "Start "));
		endBar.setOnSeekBarChangeListener(new TimeChangeListener(endTimeView, "End "));
		// At first the whole track is chosen.
		startBar.setMax(durationMs);
		endBar.setMax(durationMs);
		// Max must be set before progress, since SeekBar clamps progress to its max; this call
		// also fires the listener, which writes the end label.
		endBar.setProgress(durationMs);
		// The start bar stays at 0, so no change event fires for it and its label has to be
		// written here.
		startTimeView.setText("Start " + Asha_Marcus_MainActivity.formatDuration(0));

		player = (VideoView) findViewById(R.id.edit_player);
		player.setVideoPath(filePath);
		playButton = (ImageView) findViewById(R.id.edit_play);
		playButton.setOnClickListener(new PlayPauseClickListener());
		findViewById(R.id.edit_save).setOnClickListener(new SaveClickListener());
	}

	/**
	 * Reads length, title and album id from the track's media-store row, selected by its path in
	 * the external volume when it lies on external storage, else in the internal one.
	 */
	private void readTrackRow() {
		Cursor cursor = getContentResolver().query(
				filePath.startsWith(Environment.getExternalStorageDirectory().getPath())
						? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ALBUM_ID },
				MediaStore.Audio.Media.DATA + " = ?", new String[] { filePath }, null);
		// When the store has no row for the path, all three fields keep their defaults.
		if (cursor.moveToFirst()) {
			durationMs = cursor.getInt(0);
			title = cursor.getString(1);
			albumId = cursor.getLong(2);
		}
		cursor.close();
	}

	class TimeChangeListener implements SeekBar.OnSeekBarChangeListener {
		TextView timeView;
		String label;

		TimeChangeListener(TextView timeView, String label) {
			this.timeView = timeView;
			this.label = label;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// fromUser is ignored, so the labels also follow programmatic setProgress calls.
			timeView.setText(label + Asha_Marcus_MainActivity.formatDuration(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Plays from the chosen start; StopAtEndRunnable pauses at the chosen end.
	 */
	class PlayPauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (isPlaying) {
				player.pause();
				// Drops the pending poll so it cannot toggle the button a second time.
				handler.removeCallbacks(stopAtEndRunnable);
				playButton.setImageResource(R.drawable.play);
			} else {
				// Playing always restarts from the start bar, not from where it paused; the 200 ms
				// poll then watches for the end.
				player.seekTo(startBar.getProgress());
				player.start();
				handler.postDelayed(stopAtEndRunnable, 200);
				playButton.setImageResource(R.drawable.pause);
			}
			isPlaying = !isPlaying;
		}
	}

	class StopAtEndRunnable implements Runnable {
		@Override
		public void run() {
			// Keeps polling every 200 ms while playback is before the end bar. Once the end is
			// reached or the player has stopped, it clicks the button, which pauses and flips
			// isPlaying back; the isPlaying check keeps it from starting playback again if the
			// state was already reset.
			if (player.isPlaying() && player.getCurrentPosition() < endBar.getProgress()) {
				handler.postDelayed(stopAtEndRunnable, 200);
			} else if (isPlaying) {
				playButton.performClick();
			}
		}
	}

	class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int start = startBar.getProgress();
			int end = endBar.getProgress();
			// A zero-length or reversed range, such as start 2000 and end 2000, shows a toast and
			// cuts nothing.
			if (end <= start) {
				Toast.makeText(getApplicationContext(), "The end must come after the start.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			File folder = new File(Environment.getExternalStorageDirectory() + "/Custom Video/music");
			folder.mkdirs();
			String name = new File(filePath).getName();
			int dot = name.lastIndexOf(".");
			// The piece name carries the range: song.mp3 cut from 1000 to 3000 ms becomes
			// song_1000_3000.mp3, so different cuts of one track get different files.
			piecePath = new File(folder, name.substring(0, dot) + "_" + start + "_" + end
					+ name.substring(dot)).getPath();
			// Bar values are in ms and ffmpeg takes seconds: start 1000 and end 3000 give -ss 1.0
			// -t 2.0. -y overwrites an existing piece of the same name.
			new CutTask().execute(new String[] { "ffmpeg", "-y", "-i", filePath, "-ss",
					String.valueOf(start / 1000.0), "-t", String.valueOf((end - start) / 1000.0),
					piecePath });
		}
	}

	/**
	 * Runs ffmpeg off the UI thread behind a non-cancelable dialog, like Merge's MergeTask.
	 */
	class CutTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Asha_Marcus_RingdroidEditActivity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// A zero return is taken as success.
			return videomakingcallingclass.videomakingfunc(args) == 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onCutFinished(result);
		}
	}

	protected void onCutFinished(Boolean result) {
		progressDialog.dismiss();
		if (!result) {
			Toast.makeText(getApplicationContext(), "The track could not be cut.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		File piece = new File(piecePath);
		// Asks the media scanner to index the new file so that it gets a media-store row.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(piece)));

		Intent intent;
		if (check) {
			// One add to each of the five lists, in step, keeps the merge list aligned by index.
			// The album id and title come from the source track; the duration is the chosen span,
			// e.g. 3000 - 1000 = 2000 ms.
			AudioRepository.ids.add(albumId);
			AudioRepository.paths.add(piecePath);
			AudioRepository.titles.add(title);
			AudioRepository.sizes.add(SelectAudio.formatFileSize(piece.length(), true));
			AudioRepository.durations.add(Asha_Marcus_MainActivity.formatDuration(
					endBar.getProgress() - startBar.getProgress()));
			intent = new Intent(this, Merge.class);
		} else {
			intent = new Intent(this, Asha_Marcus_Ringtone_View.class);
			intent.putExtra("videourl", piecePath);
		}
		startActivity(intent);
		// Finishing removes the editor from the back stack.
		finish();
	}
}
