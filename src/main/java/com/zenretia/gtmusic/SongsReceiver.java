/*
 * Clears the activity's reloadOnResume flag on any broadcast it receives, whatever the action.
 */
package com.zenretia.gtmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SongsReceiver extends BroadcastReceiver {
    final SongsActivity activity;
    SongsReceiver(SongsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
	    activity.reloadOnResume = false;
    }
}
