/*
 * The home screen. Eight image buttons each get a listener constructed with this activity. Dialogs
 * are keyed by numeric id: 10001 is a rating prompt, 52000 a share prompt, 10000 a dialog built by
 * AppUtils.buildDownloadDialog, and 53000 a quit confirmation. The back key is intercepted to show
 * the quit confirmation instead of the default back handling. Ad refresh is cancelled on pause and
 * requested again on resume.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;

import com.zenretia.gtmusic.util.AppUtils;

public class HomeActivity extends Activity {

	AdBannerManager adBannerManager;
	AdRefreshHandler adRefreshHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);

		adBannerManager = new AdBannerManager(this);
		adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());

		ImageButton searchBtn = (ImageButton) findViewById(R.id.btn_search);
		searchBtn.setOnClickListener(new HomeSearchClickListener(this));

		ImageButton btnChart = (ImageButton) findViewById(R.id.btn_chart);
		btnChart.setOnClickListener(new HomeOpenChartsListener(this));

		ImageButton btnDownload = (ImageButton) findViewById(R.id.btn_download);
		btnDownload.setOnClickListener(new HomeOpenDownloadsListener(this));

		ImageButton btnLibrary = (ImageButton) findViewById(R.id.btn_library);
		btnLibrary.setOnClickListener(new HomeOpenLibraryListener(this));

		ImageButton btnPlayer = (ImageButton) findViewById(R.id.btn_player);
		btnPlayer.setOnClickListener(new HomePlaybackResumeListener(this));

		ImageButton btnEditor = (ImageButton) findViewById(R.id.btn_editor);
		btnEditor.setOnClickListener(new HomeRingtoneEditorListener(this));

		ImageButton btnRate = (ImageButton) findViewById(R.id.btn_rate);
		btnRate.setOnClickListener(new HomeShowFirstDialogListener(this));

		ImageButton btnShare = (ImageButton) findViewById(R.id.btn_Share);
		btnShare.setOnClickListener(new HomeShowSecondDialogListener(this));

		// Runs after every button listener has been attached.
		AppUtils.showRatingIfDue(1, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adRefreshHandler != null) {
			adRefreshHandler.cancelRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adRefreshHandler != null) {
			adRefreshHandler.requestRefresh();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// The message includes the app_name string. Both buttons' listeners receive this activity,
		// and the dialog can be cancelled with back.
		case 10001:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Rate me in market")
					.setMessage(
							"If you like "
									+ getString(R.string.app_name)
									+ ", please rate it in Android Market. Thanks a lot.")
					.setPositiveButton("Rate me", new HomeRateAppListener(this))
					.setNegativeButton("Later", new HomeIgnoreDialogListener(this))
					.setCancelable(true).create();
			break;
		// Built like the rating prompt, but with share and dismiss listeners.
		case 52000:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Share to friends")
					.setMessage(
							"If you like "
									+ getString(R.string.app_name)
									+ ", you can share app to your friends. Thanks a lot.")
					.setPositiveButton("Share to", new HomeShareAppListener(this))
					.setNegativeButton("Later", new HomeDismissDialogListener(this))
					.setCancelable(true).create();
			break;

		// Construction is delegated to AppUtils. Any id not listed leaves the result null.
		case 10000:
			dialog = AppUtils.buildDownloadDialog(this);

			break;

		// The only dialog opened from this class itself, via onKeyDown. OK and Cancel go to
		// listeners built with this activity.
		case 53000:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.quit)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(R.string.confirm_quit)
					.setPositiveButton(R.string.dialog_btn_ok, new HomeExitClickListener(this))
					.setNegativeButton(R.string.dialog_btn_cancel, new HomeCancelDialogListener(this))
					.setCancelable(true).create();
			break;
		}

		return dialog;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;

		// Returning true consumes the back key, so the default back handling never runs. Every
		// other key goes to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(53000);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);

		}

		return b;
	}

}
