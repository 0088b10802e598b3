/*
 * Robolectric tests of Merge. Dragging reorders the merge list, the merge hands the tracks to
 * ffmpeg in list order, and the result appears in the merged-files list. They also check that a
 * tap removes a track, that one track cannot be merged, that row delete asks first, and that with
 * one track only Done is offered. add() fills the five lists directly, and assertOrder checks that
 * all five have the same length and that each path matches its title.
 */
package cm.asha.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;

import cm.asha.audiomerger.util.AudioRepository;

import com.toolsworld.audiomerger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

/** The merge list and the merge. */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

	static void add(String path, String title) {
		// Entries go into all five lists together, as the app adds them, so they stay aligned.
		AudioRepository.ids.add(0L);
		AudioRepository.paths.add(path);
		AudioRepository.titles.add(title);
		AudioRepository.sizes.add("1.0 kB");
		AudioRepository.durations.add("00:01");
	}

	static void assertOrder(String... titles) {
		assertEquals(Arrays.asList(titles), AudioRepository.titles);
		for (int i = 0; i < titles.length; i++) {
			assertTrue(AudioRepository.paths.get(i).contains(titles[i]));
		}
		assertEquals(titles.length, AudioRepository.ids.size());
		assertEquals(titles.length, AudioRepository.sizes.size());
		assertEquals(titles.length, AudioRepository.durations.size());
	}

	/**
	 * Sends one event at the left edge and vertical middle of a cell; all events of one gesture
	 * share the down time.
	 */
	static void touch(GridView grid, int action, View cell, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
				cell.getLeft() + 10, cell.getTop() + cell.getHeight() / 2, 0);
		grid.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void mergesInTheDraggedOrderAndListsTheResult() throws Exception {
		Host.start();
		// A 2-second silence and a 3-second tone, so the merged length should be 5 seconds.
		File two = Host.silence("Music/two.mp3", 2);
		File three = Host.tone("Music/three.mp3", 3);
		add(two.getPath(), "two");
		add(three.getPath(), "three");
		Robolectric.setupActivity(Asha_Marcus_MainActivity.class);
		Merge merge = Robolectric.setupActivity(Merge.class);
		Host.idle();

		GridView grid = merge.audioGrid;
		long downTime = SystemClock.uptimeMillis();
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(1), downTime);
		// Waiting twice the long-press timeout lets the grid's long click fire, which starts the
		// drag on cell 1.
		shadowOf(merge.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		// Moving onto cell 0 makes the adapter move the dragged track there, giving three, two.
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0), downTime);
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0), downTime);
		assertOrder("three", "two");

		// Installs a security manager so that a System.exit call during the merge throws a
		// SecurityException instead of ending the test JVM; checkPermission allows everything
		// else, including setting it back to null.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			merge.mergeButton.performClick();
			// The exit is reached while the looper runs the merge's posted work, so the exception
			// surfaces in idle().
			assertThrows(SecurityException.class, Host::idle);
		} finally {
			System.setSecurityManager(null);
		}
		// The ffmpeg arguments at index 3 and 5 are the inputs, in dragged order.
		assertEquals(three.getPath(), merge.ffmpegArgs[3]);
		assertEquals(two.getPath(), merge.ffmpegArgs[5]);
		File output = new File(merge.outputPath);
		assertEquals(Host.file("Audio Merger/merger"), output.getParentFile());
		// The output is named after the first track plus digits, with an .aac extension.
		assertTrue(output.getName().matches("three\\d+\\.aac"));
		// A further idle lets the scan of the output add its row, whose duration is 2 + 3 = 5
		// seconds, checked within 200 ms.
		Host.idle();
		assertEquals(5000, EditorTest.storedDuration(output.getPath()), 200);

		ListView list = Host.next(merge, Asha_Marcus_MainActivity.class).listView;
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(output.getName().replace(".aac", ""), MainActivityTest.text(row, R.id.row_title));
		assertEquals("Time:00:05", MainActivityTest.text(row, R.id.time));
	}

	@Test
	public void tapRemovesATrackAndOneTrackCannotMerge() {
		Host.start();
		add("/a/first.mp3", "first");
		add("/a/second.mp3", "second");
		Merge merge = Robolectric.setupActivity(Merge.class);
		// A tap on a cell removes its track, leaving one, which the merge button then refuses with
		// a dialog.
		merge.audioGrid.performItemClick(null, 0, 0);
		assertOrder("second");
		merge.mergeButton.performClick();
		assertEquals("Please at Least two files to merge.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void rowDeleteRemovesOnlyAfterYes() {
		Host.start();
		add("/a/first.mp3", "first");
		add("/a/second.mp3", "second");
		Merge merge = Robolectric.setupActivity(Merge.class);
		View row = merge.adapter.getView(0, null, merge.audioGrid);
		row.findViewById(R.id.delete).performClick();
		assertEquals("Delete this MP3?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No keeps both entries, and Yes removes the first.
		Host.answer(AlertDialog.BUTTON_NEGATIVE);
		assertOrder("first", "second");
		row.findViewById(R.id.delete).performClick();
		Host.answer(AlertDialog.BUTTON_POSITIVE);
		assertOrder("second");
	}

	@Test
	public void withOneTrackMergeIsHiddenAndDoneOpensThePreview() {
		Host.start();
		add("/a/only.mp3", "only");
		Merge merge = Robolectric.setupActivity(Merge.class);
		// With one track the merge button is gone, and Done shows its active drawable and opens
		// that track in the preview.
		assertEquals(View.GONE, merge.mergeButton.getVisibility());
		assertTrue(merge.doneButton.isEnabled());
		assertEquals(R.drawable.done2_change, shadowOf(merge.doneButton.getDrawable()).getCreatedFromResId());
		merge.doneButton.performClick();
		assertEquals("/a/only.mp3", Host.next(merge, Asha_Marcus_Ringtone_View.class).videoPath);
	}
}
