/*
 * Robolectric tests of the merged-files list. They cover which files it shows and in what order,
 * the row text, where a tap and the two buttons lead, that both ad loads log no fill, and that the
 * wake lock is held only while the screen is resumed.
 */
package cm.asha.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.toolsworld.audiomerger.Activity.SplashActivity;
import com.toolsworld.audiomerger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The merged-files list, and the ads it loads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Overwrites the date-added column of a path's row, so the test sets the order rather than the
	 * time of the scan.
	 */
	static void setDateAdded(File file, long seconds) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATE_ADDED, seconds);
		Host.context().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				values, "_data = ?", new String[] { file.getPath() });
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsMergedFilesNewestFirstAndOpensTheTappedOne() throws Exception {
		Host.start();
		File older = Host.tone("Audio Merger/merger/older.mp3", 1);
		File newer = Host.tone("Audio Merger/merger/newer.mp3", 2);
		// A file outside Audio Merger/merger is scanned too, so the count of 2 shows that the list
		// filters by folder.
		Host.tone("Music/elsewhere.mp3", 1);
		// The newer file gets the larger value, 2000 against 1000, so it must come first.
		setDateAdded(older, 1000);
		setDateAdded(newer, 2000);

		Asha_Marcus_MainActivity main = Robolectric.setupActivity(Asha_Marcus_MainActivity.class);
		assertTrue(Host.file("Audio Merger/merger").isDirectory());
		ListView list = main.listView;
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("newer", text(row, R.id.row_title));
		// Size shows one decimal in MB, and the 2-second tone shows as Time:00:02.
		assertTrue(text(row, R.id.size).matches("Size : \\d+\\.\\d MB"));
		assertEquals("Time:00:02", text(row, R.id.time));
		assertEquals("older", text(list.getAdapter().getView(1, null, list), R.id.row_title));

		// Tapping row 0 must open the player with that row's path as videoUrl.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		Created_Meregr_Mp3_view player = Host.next(main, Created_Meregr_Mp3_view.class);
		assertEquals(newer.getPath(), player.videoUrl);

		// Both ad loads must report no fill under their log tags.
		assertTrue(ShadowLog.getLogsForTag("ddss").stream().anyMatch(log -> log.msg.equals("No fill")));
		assertTrue(ShadowLog.getLogsForTag("ads").stream().anyMatch(log -> log.msg.startsWith("No fill")));
	}

	@Test
	public void backIconAndRoundButtonLeadOn() {
		Host.start();
		Asha_Marcus_MainActivity main = Robolectric.setupActivity(Asha_Marcus_MainActivity.class);
		main.findViewById(R.id.iv_FloatButton).performClick();
		Host.next(main, SelectAudio.class);
		main.findViewById(R.id.back).performClick();
		Host.next(main, SplashActivity.class);
	}

	@Test
	public void holdsTheScreenOnOnlyWhileShown() {
		Host.start();
		ActivityController<Asha_Marcus_MainActivity> controller = Robolectric
				.buildActivity(Asha_Marcus_MainActivity.class).setup();
		Asha_Marcus_MainActivity main = controller.get();
		assertTrue(main.wakeLock.isHeld());
		// pause must release the lock, and resume must take it again.
		controller.pause();
		assertFalse(main.wakeLock.isHeld());
		controller.resume();
		assertTrue(main.wakeLock.isHeld());
	}
}
