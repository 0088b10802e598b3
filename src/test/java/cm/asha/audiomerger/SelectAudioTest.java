/*
 * Robolectric tests of the SelectAudio track picker. Tone files are created with Host.tone, and
 * their date_added values are set so the order is known. The picker is set up, and its list is
 * read only after Host.idle(). The tests check newest-first order, the row text, and that a click
 * opens the editor and finishes the picker, plus an empty list when there is no audio.
 */
package cm.asha.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.toolsworld.audiomerger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The track picker. */
@RunWith(RobolectricTestRunner.class)
public class SelectAudioTest {

	@Test
	public void listsDeviceAudioNewestFirstAndOpensTheEditor() throws Exception {
		Host.start();
		File older = Host.tone("Music/first.mp3", 1);
		// The row for this file must show Time : 00:02, which matches the 2 passed here.
		File newer = Host.tone("Download/second.mp3", 2);
		MainActivityTest.setDateAdded(older, 1000);
		// The date_added values 1000 and 2000 make second.mp3 the newest, so it must come first.
		MainActivityTest.setDateAdded(newer, 2000);

		SelectAudio picker = Robolectric.setupActivity(SelectAudio.class);
		// The list is read only after Host.idle(), both here and in the empty-list test.
		Host.idle();
		ListView list = picker.listView;
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("second.mp3", MainActivityTest.text(row, R.id.tv_videoName));
		assertEquals("Time : 00:02", MainActivityTest.text(row, R.id.fileduration));
		// The size must have one decimal digit and a kB unit; the exact number is not checked.
		assertTrue(MainActivityTest.text(row, R.id.filesize).matches("Size : \\d+\\.\\d kB"));
		assertEquals("first.mp3",
				MainActivityTest.text(list.getAdapter().getView(1, null, list), R.id.tv_videoName));

		list.performItemClick(row, 0, 0);
		Intent editor = shadowOf(picker).getNextStartedActivity();
		assertEquals(Asha_Marcus_RingdroidEditActivity.class.getName(),
				editor.getComponent().getClassName());
		assertEquals(newer.getPath(), editor.getStringExtra("filename"));
		// The picker sends check as true, unlike the search screen, which sends false.
		assertTrue(editor.getBooleanExtra("check", false));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void listIsEmptyWithoutAudio() {
		Host.start();
		SelectAudio picker = Robolectric.setupActivity(SelectAudio.class);
		Host.idle();
		assertEquals(0, picker.listView.getAdapter().getCount());
	}
}
