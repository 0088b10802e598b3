/*
 * Robolectric test that pressing Start on SplashActivity opens Asha_Marcus_MainActivity.
 */
package cm.asha.audiomerger;

import static org.junit.Assert.assertEquals;

import com.toolsworld.audiomerger.Activity.SplashActivity;
import com.toolsworld.audiomerger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher, and the app's start here: its Start button opens the merged-files list. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startOpensMergedFilesList() {
		Host.start();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		splash.findViewById(R.id.start).performClick();
		Asha_Marcus_MainActivity main = Host.next(splash, Asha_Marcus_MainActivity.class);
		// No merged files are made in this test, so the list is expected to be empty.
		assertEquals(0, main.listView.getCount());
	}
}
