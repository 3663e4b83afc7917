/*
 * Handles the Later button by removing the activity's managed dialog 10000, so a later showDialog
 * builds it again.
 */
package com.zenretia.gtmusic.util;

import android.app.Activity;
import android.content.DialogInterface;

final class LaterClickListener implements DialogInterface.OnClickListener {

	final Activity activity;

	LaterClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(10000);
	}

}
