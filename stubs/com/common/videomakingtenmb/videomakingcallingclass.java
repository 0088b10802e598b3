// Stand-in for the app's ffmpeg wrapper library: it hands its argument list (args[0] is "ffmpeg")
// to the machine's ffmpeg program, logs what it prints, and returns its exit code.
package com.common.videomakingtenmb;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class videomakingcallingclass {

	public static int videomakingfunc(String[] args) {
		try {
			Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
			process.getOutputStream().close();
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line = output.readLine(); line != null; line = output.readLine()) {
				Log.d("ffmpeg", line);
			}
			int exitCode = process.waitFor();
			Log.d("ffmpeg", "exit code " + exitCode);
			return exitCode;
		} catch (IOException | InterruptedException e) {
			Log.e("ffmpeg", "ffmpeg did not run", e);
			return -1;
		}
	}
}
