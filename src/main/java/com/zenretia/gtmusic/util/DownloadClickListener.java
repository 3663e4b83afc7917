/*
 * Handles the Download button of AppUtils.buildDownloadDialog by opening AppUtils.downloadUri with
 * ACTION_VIEW. The URI is read when the button is clicked, not when the listener is built.
 */
package com.zenretia.gtmusic.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class DownloadClickListener implements DialogInterface.OnClickListener {

	final Activity activity;
	
	DownloadClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, AppUtils.downloadUri);
		activity.startActivity(intent);
	} 
}
