/*
 * Shows the splash layout. A tap on Start opens the merged-files list and finishes this activity,
 * so back from the list does not return here. It holds no state of its own.
 */
package com.toolsworld.audiomerger.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cm.asha.audiomerger.Asha_Marcus_MainActivity;

import com.toolsworld.audiomerger.R;

/**
 * The launcher: its Start button opens the list of merged files.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		findViewById(R.id.start).setOnClickListener(new StartClickListener());
	}

	class StartClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			startActivity(new Intent(SplashActivity.this,
					Asha_Marcus_MainActivity.class));
			finish();
		}
	}
}
