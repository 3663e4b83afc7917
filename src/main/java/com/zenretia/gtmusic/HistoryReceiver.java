/*
 * Turns every received broadcast into an empty message 0 on the activity's refresh handler instead
 * of doing work in onReceive.
 */
package com.zenretia.gtmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HistoryReceiver extends BroadcastReceiver {
    final HistoryActivity activity;

	HistoryReceiver(HistoryActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshHandler.sendEmptyMessage(0);
	}
}
