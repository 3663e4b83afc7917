/*
 * Turns any broadcast into an empty message on DownloadActivity's refreshHandler, so the requery
 * runs from that handler rather than inside onReceive.
 */
package com.zenretia.gtmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadReceiver extends BroadcastReceiver {
    final DownloadActivity activity;

    DownloadReceiver(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshHandler.sendEmptyMessage(0);
    }
}
