/*
 * Wraps a title bar in an activity's layout: the constructor looks up the back button, progress
 * bar and title by id and hides the progress bar. It must run after the activity's content view
 * holds those ids, because findViewById returns null otherwise and every later call would throw.
 */
package com.zenretia.gtmusic.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header bar with a back button, the page title and a loading progress bar.
 */
public class HeaderBar {
	private Button backButton = null;
	private ProgressBar progressBar = null;
	private TextView titleView = null;

	public HeaderBar(Activity activity) {
		backButton = (Button) activity
				.findViewById(com.zenretia.gtmusic.R.id.BackBtn);
		progressBar = (ProgressBar) activity
				.findViewById(com.zenretia.gtmusic.R.id.LoadingProg);
		titleView = (TextView) activity
				.findViewById(com.zenretia.gtmusic.R.id.ViewTitle);

		hideProgress();
	}

	public void setBackClickListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void hideProgress() {
		// INVISIBLE keeps the bar's layout space, so the title does not shift.
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
