// Stand-in for the device's media scanner: on ACTION_MEDIA_SCANNER_SCAN_FILE with a file:// URI it
// gives an existing file its row in the external volume of the media store (duration measured by
// decoding it with the machine's ffmpeg), and takes the row of a missing file away.
package host.media;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class MediaScannerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		File file = new File(intent.getData().getPath());
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data = ?",
				new String[] { file.getPath() });
		if (!file.isFile()) {
			return;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		// The title is the file name without its extension, not a tag read from the file as
		// Android's scanner does.
		values.put("title", dot > 0 ? name.substring(0, dot) : name);
		values.put("_display_name", name);
		values.put("_size", file.length());
		values.put("duration", durationMillis(file));
		values.put("date_added", System.currentTimeMillis() / 1000);
		// The extension is used as is, so .mp3 gives audio/mp3 where Android records audio/mpeg. A
		// name with no dot gives audio/ plus the whole name.
		values.put("mime_type", "audio/" + name.substring(dot + 1));
		values.put("is_music", 1);
		resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	private static long durationMillis(File file) {
		try {
			Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i",
					file.getPath(), "-f", "null", "-progress", "pipe:1", "-").start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			long micros = 0;
			for (String line; (line = reader.readLine()) != null;) {
				if (line.matches("out_time_us=\\d+")) {
					micros = Long.parseLong(line.substring("out_time_us=".length()));
				}
			}
			process.waitFor();
			return micros / 1000;
		} catch (IOException | InterruptedException | RuntimeException e) {
			return 0;
		}
	}
}
