/*
 * Robolectric tests of the merged-file player, opened on a 1-second tone in Audio Merger/merger.
 * They cover the rating dialog shown on open and play and pause with the button drawable
 * following. They also cover setting the ringtone once or, when the right to change settings is
 * denied, sending the user to the write-settings screen. Sharing goes through a chooser, and
 * delete acts only after Yes and then returns to the list.
 */
package cm.asha.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.VideoView;

import com.toolsworld.audiomerger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/** The merged-file player. */
@RunWith(RobolectricTestRunner.class)
public class MergedFilePlayerTest {

	File file;

	Created_Meregr_Mp3_view open() throws Exception {
		Host.start();
		file = Host.tone("Audio Merger/merger/merged.mp3", 1);
		return Robolectric.buildActivity(Created_Meregr_Mp3_view.class,
				new Intent().putExtra("videourl", file.getPath())).setup().get();
	}

	/**
	 * Counts the rows in one volume whose _data equals path; selection is appended as extra SQL,
	 * so it must be empty or start with AND.
	 */
	static int rows(Uri volume, String selection, String path) {
		Cursor cursor = Host.context().getContentResolver().query(volume, null,
				"_data = ?" + selection, new String[] { path }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Sums both volumes, so a ringtone row in either counts, and a row in each would give 2.
	 */
	static int ringtoneRows(String path) {
		return rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, " AND is_ringtone = 1", path)
				+ rows(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, " AND is_ringtone = 1", path);
	}

	@Test
	public void playsAndPausesAndShowsTheRatingDialog() throws Exception {
		Created_Meregr_Mp3_view player = open();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vvScreen));
		assertEquals(file.getPath(), video.getVideoPath());

		player.findViewById(R.id.btnPlayVideo).performClick();
		// ShadowVideoView records the last state asked of it: START after one tap and PAUSE after
		// the next.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(R.drawable.pause, shadowOf(player.playButton.getBackground()).getCreatedFromResId());
		player.findViewById(R.id.btnPlayVideo).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(R.drawable.play, shadowOf(player.playButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void setsRingtoneOnceOrAsksForWriteSettings() throws Exception {
		Created_Meregr_Mp3_view player = open();
		player.setRingButton.performClick();
		// Two taps must still leave exactly one ringtone row, and the system default ringtone must
		// be the player's uri.
		player.setRingButton.performClick();
		assertEquals(1, ringtoneRows(file.getPath()));
		assertEquals(player.ringtoneUri, RingtoneManager.getActualDefaultRingtoneUri(player,
				RingtoneManager.TYPE_RINGTONE));

		AppOpsManager appOps = (AppOpsManager) player.getSystemService(Context.APP_OPS_SERVICE);
		// MODE_ERRORED for WRITE_SETTINGS takes away the app's right to change settings, so the
		// third tap must open the manage-write-settings screen.
		shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
				player.getPackageName(), AppOpsManager.MODE_ERRORED);
		player.setRingButton.performClick();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
				shadowOf(player).getNextStartedActivity().getAction());
	}

	@Test
	public void deletesOnlyAfterYesAndShares() throws Exception {
		Created_Meregr_Mp3_view player = open();
		player.deleteButton.performClick();
		// No keeps both the file and its row.
		Host.answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(file.exists());
		assertEquals(1, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "", file.getPath()));

		player.shareButton.performClick();
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent, whose stream is the file's URI.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

		player.deleteButton.performClick();
		assertEquals("Delete this MP3?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Host.answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(file.exists());
		assertEquals(0, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "", file.getPath()));
		// The return to the list comes after a delay, which the two-second idle covers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.next(player, Asha_Marcus_MainActivity.class);
	}
}
