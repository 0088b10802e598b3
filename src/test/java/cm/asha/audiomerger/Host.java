/*
 * Host setup for the tests under Robolectric. start() registers MediaStoreProvider under the media
 * authority and a MediaScannerReceiver for scan broadcasts on file URIs. It also marks external
 * storage mounted, makes AsyncTasks run inline and empties the merge list, so every test calls it
 * first. tone and silence write real audio with ffmpeg on the machine running the tests and scan
 * it so the store gets a row, and next checks and launches the activity that another one started.
 */
package cm.asha.audiomerger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import cm.asha.audiomerger.util.AudioRepository;

import host.media.MediaScannerReceiver;
import host.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * The host's part under Robolectric: the stand-in media store and media scanner registered,
 * external storage mounted, AsyncTasks run in turn; and audio for the tests, made with ffmpeg.
 */
public class Host {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void start() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Scan intents carry file URIs, and a filter with no data scheme would not match an intent
		// that has data.
		filter.addDataScheme("file");
		context().registerReceiver(new MediaScannerReceiver(), filter);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runnable::run makes doInBackground run on the calling thread, so a test gets the result
		// without waiting on another thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AudioRepository.ids.clear();
		AudioRepository.paths.clear();
		AudioRepository.titles.clear();
		AudioRepository.sizes.clear();
		AudioRepository.durations.clear();
	}

	public static void idle() {
		// Runs everything queued on the main looper, such as broadcasts and posted callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the last alert dialog shown. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	public static File file(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** A sine tone of the given length, made with ffmpeg and scanned into the media store. */
	public static File tone(String path, int seconds) throws Exception {
		return audio(path, "sine=frequency=440:duration=" + seconds);
	}

	/** Silence of the given length, made and scanned like a tone. */
	public static File silence(String path, int seconds) throws Exception {
		return audio(path, "anullsrc=duration=" + seconds);
	}

	static File audio(String path, String source) throws Exception {
		File file = file(path);
		file.getParentFile().mkdirs();
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source,
				file.getPath()).inheritIO().start();
		// A nonzero exit fails the test at once rather than leaving a missing file for a later
		// step.
		if (ffmpeg.waitFor() != 0) {
			throw new AssertionError("ffmpeg failed for " + path);
		}
		scan(file);
		return file;
	}

	public static void scan(File file) {
		context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		idle();
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when nothing was started or a different class was, then builds the target with
		// that same intent so its extras arrive.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}
}
