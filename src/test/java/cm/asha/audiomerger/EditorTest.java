/*
 * Robolectric tests of the editor against a 4-second tone. With check true, the chosen part is cut
 * and added to the merge list; with check false, the piece opens in the preview; and when the end
 * is not after the start, nothing is cut. open() builds the tone and the editor, and cut() moves
 * the bars, taps save and lets the main looper finish.
 */
package cm.asha.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import cm.asha.audiomerger.util.AudioRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The editor that cuts a track. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	File track;

	Asha_Marcus_RingdroidEditActivity open(boolean check) throws Exception {
		Host.start();
		track = Host.tone("Music/song.mp3", 4);
		return Robolectric.buildActivity(Asha_Marcus_RingdroidEditActivity.class, new Intent()
				.putExtra("filename", track.getPath()).putExtra("check", check)).setup().get();
	}

	static void cut(Asha_Marcus_RingdroidEditActivity editor, int start, int end) {
		editor.startBar.setProgress(start);
		editor.endBar.setProgress(end);
		editor.findViewById(com.toolsworld.audiomerger.R.id.edit_save).performClick();
		// The AsyncTask runs inline because of Host.start, but onPostExecute is posted to the main
		// looper, so idling is needed to reach onCutFinished.
		Host.idle();
	}

	/**
	 * Reads the duration the media store recorded for a path, which the scan of the piece writes;
	 * it expects a row to exist.
	 */
	static long storedDuration(String path) {
		Cursor cursor = Host.context().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "duration" },
				"_data = ?", new String[] { path }, null);
		cursor.moveToFirst();
		long duration = cursor.getLong(0);
		cursor.close();
		return duration;
	}

	@Test
	public void cutsTheChosenPartIntoTheMergeList() throws Exception {
		Asha_Marcus_RingdroidEditActivity editor = open(true);
		// The tone lasts 4000 ms, and the delta of 100 ms lets the stored length differ slightly.
		assertEquals(4000, editor.endBar.getProgress(), 100);
		cut(editor, 1000, 3000);

		String piece = AudioRepository.paths.get(AudioRepository.paths.size() - 1);
		assertTrue(piece.startsWith(Host.file("Custom Video/music").getPath()));
		assertTrue(new File(piece).isFile());
		// 1000 to 3000 leaves 2000 ms, checked within 150 ms.
		assertEquals(2000, storedDuration(piece), 150);
		assertEquals(1, AudioRepository.ids.size());
		assertEquals("song", AudioRepository.titles.get(0));
		assertEquals("00:02", AudioRepository.durations.get(0));
		assertTrue(AudioRepository.sizes.get(0).endsWith("kB"));
		Host.next(editor, Merge.class);
	}

	@Test
	public void fromSearchThePieceOpensInThePreview() throws Exception {
		Asha_Marcus_RingdroidEditActivity editor = open(false);
		cut(editor, 0, 1000);
		Asha_Marcus_Ringtone_View preview = Host.next(editor, Asha_Marcus_Ringtone_View.class);
		assertTrue(new File(preview.videoPath).isFile());
		assertTrue(AudioRepository.paths.isEmpty());
	}

	@Test
	public void endNotAfterStartCutsNothing() throws Exception {
		Asha_Marcus_RingdroidEditActivity editor = open(true);
		cut(editor, 2000, 2000);
		// list() returns null for a folder that does not exist, which shows that save returned
		// before mkdirs.
		assertNull(Host.file("Custom Video/music").list());
		assertTrue(AudioRepository.paths.isEmpty());
		assertNull(shadowOf(editor).getNextStartedActivity());
	}
}
