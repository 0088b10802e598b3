/*
 * Robolectric tests of Asha_Marcus_RingdroidSelectActivity, launched with an audio GET_CONTENT
 * intent. Each test calls Host.start() first. It then seeds the media store through the content
 * resolver with row(), or creates files on disk. open() runs the activity through setup(), and
 * listed() types into the search field and reads the adapter count. Together the tests cover which
 * rows are listed and how they filter, the editor launch, the error dialogs for bad storage or a
 * refused query, a row with no size, the wake lock across pause and resume, and the cleanup of
 * leftover files.
 */
package cm.asha.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.toolsworld.audiomerger.R;

import host.media.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The search screen that answers a request for audio. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Serves as the launch intent in open() and in the third test. The first test also resolves it
	 * through the package manager and expects the select activity to answer it.
	 */
	static final Intent GET_AUDIO = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");

	/**
	 * Duration (1000) and size (2048) are fixed, so only the path and tags vary between rows. The
	 * volume URI decides whether the row goes to the external or internal volume.
	 */
	static void row(Uri volume, String path, String title, String artist, String album) {
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		values.put("duration", 1000);
		values.put("_size", 2048);
		Host.context().getContentResolver().insert(volume, values);
	}

	/** A media store that refuses every query, as one does without the right to read audio. */
	public static class RefusingMediaStore extends MediaStoreProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			// The dialog check in the second test looks for this message text.
			throw new SecurityException("Permission Denial: reading audio");
		}
	}

	/**
	 * setup() drives create, start and resume, so the activity has already queried and filled its
	 * list when this returns.
	 */
	static Asha_Marcus_RingdroidSelectActivity open() {
		return Robolectric.buildActivity(Asha_Marcus_RingdroidSelectActivity.class, GET_AUDIO)
				.setup().get();
	}

	/**
	 * The tests rely on the filter having been applied by the time setText returns. An empty
	 * string restores the full list.
	 */
	static int listed(Asha_Marcus_RingdroidSelectActivity search, String text) {
		search.searchEdit.setText(text);
		return search.listAdapter.getCount();
	}

	@Test
	public void listsSupportedAudioOfBothVolumesFiltersAndOpensTheEditor() {
		Host.start();
		// The select activity must be the one the system picks for an audio GET_CONTENT request.
		assertEquals(Asha_Marcus_RingdroidSelectActivity.class.getName(), Host.context()
				.getPackageManager().resolveActivity(GET_AUDIO, 0).activityInfo.name);
		Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		row(external, "/sdcard/Music/alpha.mp3", "Alpha", "Singer", "Hits");
		row(external, "/sdcard/Music/beta.m4a", "Beta", "Band", "Classics");
		// This row is on the internal volume, so the list must draw on both volumes.
		row(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "/system/media/ring.wav", "Ring", "System", "Tones");
		row(external, "/sdcard/Music/notes.ogg", "Notes", "Singer", "Hits");
		// Five rows are inserted but only three are expected: alpha.mp3, beta.m4a and ring.wav.
		// The .ogg file and the file under espeak-data are left out.
		row(external, "/sdcard/espeak-data/scratch/voice.wav", "Voice", "Singer", "Hits");

		Asha_Marcus_RingdroidSelectActivity search = open();
		assertEquals(3, search.listAdapter.getCount());
		search.findViewById(R.id.imageViewSearch).performClick();
		// "alp" matches the title Alpha, "band" matches the artist Band despite the case
		// difference, and "tones" matches the album Tones; each leaves exactly one row.
		assertEquals(1, listed(search, "alp"));
		assertEquals(1, listed(search, "band"));
		assertEquals(1, listed(search, "tones"));
		assertEquals(3, listed(search, ""));

		// Position 2 of the unfiltered list must be the ring.wav row.
		search.getListView().performItemClick(null, 2, 0);
		Intent editor = shadowOf(search).getNextStartedActivity();
		assertEquals(Asha_Marcus_RingdroidEditActivity.class.getName(),
				editor.getComponent().getClassName());
		assertEquals("/system/media/ring.wav", editor.getStringExtra("filename"));
		// The default here is true, so the assertion passes only if the search screen puts check
		// in the intent as false.
		assertFalse(editor.getBooleanExtra("check", true));
	}

	@Test
	public void storageThatCannotBeWrittenShowsTheErrorDialog() {
		Host.start();
		// Each state gets a fresh activity. REMOVED expects the no_sdcard message, and READ_ONLY
		// expects sdcard_readonly.
		for (String state : new String[] { Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_REMOVED }) {
			ShadowEnvironment.setExternalStorageState(state);
			Asha_Marcus_RingdroidSelectActivity search = open();
			String expected = search.getString(state.equals(Environment.MEDIA_REMOVED)
					? R.string.no_sdcard : R.string.sdcard_readonly);
			assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Pressing the positive button on the error dialog must finish the activity.
			Host.answer(AlertDialog.BUTTON_POSITIVE);
			assertTrue(search.isFinishing());
		}

		// Storage is mounted again so that the only failure left is the provider refusing the
		// query.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The refusing provider takes the "media" authority, so the activity's query throws a
		// SecurityException. Its message must then reach the dialog.
		Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
		Asha_Marcus_RingdroidSelectActivity search = open();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("Permission Denial"));
		Host.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(search.isFinishing());
	}

	@Test
	public void survivesARowWithoutSizeASearchAndAPause() {
		Host.start();
		row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/plain.mp3", "Plain", "Singer", "Hits");
		ContentValues noSize = new ContentValues();
		noSize.putNull("_size");
		// A null selection updates every row on the external volume; here that is the single row
		// just inserted.
		Host.context().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noSize, null, null);
		ActivityController<Asha_Marcus_RingdroidSelectActivity> controller = Robolectric
				.buildActivity(Asha_Marcus_RingdroidSelectActivity.class, GET_AUDIO).setup();
		Asha_Marcus_RingdroidSelectActivity search = controller.get();
		View row = search.listAdapter.getView(0, null, search.getListView());
		// A null _size must be shown as zero rather than fail.
		assertEquals("Size - 0.0 MB", MainActivityTest.text(row, R.id.row_Size));
		// The wake lock must be held once setup has resumed the activity.
		assertTrue(search.wakeLock.isHeld());

		assertEquals(1, listed(search, "pla"));
		// Filtering must not close any cursor the activity manages.
		for (Cursor managed : shadowOf(search).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
		// Pausing must release the wake lock, and resuming must take it again.
		controller.pause();
		assertFalse(search.wakeLock.isHeld());
		controller.resume();
		assertTrue(search.wakeLock.isHeld());
	}

	@Test
	public void removesLeftoverPiecesOnly() throws Exception {
		Host.start();
		File folder = Host.file("Custom Video/music");
		folder.mkdirs();
		String[] names = { "left.mp3", "left.m4a", "keep.txt" };
		for (String name : names) {
			new File(folder, name).createNewFile();
		}
		// The activity is opened only for its startup cleanup. It must delete the .mp3 and .m4a
		// files in that folder and keep the .txt file.
		open();
		assertFalse(new File(folder, names[0]).exists());
		assertFalse(new File(folder, names[1]).exists());
		assertTrue(new File(folder, names[2]).exists());
	}
}
