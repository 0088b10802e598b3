// Stand-in for a rate-this-app dialog library: a plain dialog with stars, a feedback field and a
// button in the given colour. A rating under the threshold hands the typed feedback to the
// listener; any rating closes the dialog.
package com.b.a.b;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class a {
	public interface a_2 {
		void a(String feedback);
	}

	private final Context context;
	private float threshold;
	private int buttonColor;
	private a_2 listener;

	public a(Context context) {
		this.context = context;
	}

	public a a(float threshold) {
		this.threshold = threshold;
		return this;
	}

	public a a(int colorRes) {
		this.buttonColor = colorRes;
		return this;
	}

	public a a(a_2 listener) {
		this.listener = listener;
		return this;
	}

	public Dialog a() {
		final Dialog dialog = new Dialog(context);
		final RatingBar ratingBar = new RatingBar(context);
		ratingBar.setNumStars(5);
		final EditText feedback = new EditText(context);
		feedback.setHint("Feedback");
		Button button = new Button(context);
		button.setText("Submit");
		button.setBackgroundColor(context.getResources().getColor(buttonColor));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ratingBar.getRating() < threshold && listener != null) {
					listener.a(feedback.getText().toString());
				}
				dialog.dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(ratingBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(feedback);
		layout.addView(button);
		dialog.setTitle("Rate this app");
		dialog.setContentView(layout);
		return dialog;
	}
}
