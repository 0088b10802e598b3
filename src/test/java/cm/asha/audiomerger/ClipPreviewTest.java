/*
 * Robolectric tests of the clip preview, which open() starts with the clip path as the videourl
 * extra. They check that Merge replaces the merge list with the clip alone, that a file with no
 * media-store row leaves the list as it was and starts nothing, and that a confirmed delete
 * removes the file and then returns to Merge.
 */
package cm.asha.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import cm.asha.audiomerger.util.AudioRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The clip preview. */
@RunWith(RobolectricTestRunner.class)
public class ClipPreviewTest {

	static Asha_Marcus_Ringtone_View open(String path) {
		return Robolectric.buildActivity(Asha_Marcus_Ringtone_View.class,
				new Intent().putExtra("videourl", path)).setup().get();
	}

	@Test
	public void mergeMakesTheClipTheOnlyEntry() throws Exception {
		Host.start();
		File clip = Host.tone("Custom Video/music/clip.mp3", 1);
		MergeTest.add("/a/old.mp3", "old");
		Asha_Marcus_Ringtone_View preview = open(clip.getPath());
		preview.mergeButton.performClick();
		MergeTest.assertOrder("clip");
		assertEquals(clip.getPath(), AudioRepository.paths.get(0));
		Host.next(preview, Merge.class);
	}

	@Test
	public void fileTheMediaStoreLacksChangesNothing() {
		Host.start();
		MergeTest.add("/a/old.mp3", "old");
		// Host.file only builds a path; nothing is written or scanned, so the store has no row for
		// it.
		Asha_Marcus_Ringtone_View preview = open(Host.file("Music/unknown.mp3").getPath());
		preview.mergeButton.performClick();
		MergeTest.assertOrder("old");
		assertNull(shadowOf(preview).getNextStartedActivity());
	}

	@Test
	public void deleteWithYesReturnsToMerge() throws Exception {
		Host.start();
		File clip = Host.tone("Custom Video/music/clip.mp3", 1);
		Asha_Marcus_Ringtone_View preview = open(clip.getPath());
		preview.deleteButton.performClick();
		Host.answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(clip.exists());
		// The return to Merge comes after a delay, so the looper is advanced two seconds before
		// the started activity is checked.
		shadowOf(preview.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.next(preview, Merge.class);
	}
}
