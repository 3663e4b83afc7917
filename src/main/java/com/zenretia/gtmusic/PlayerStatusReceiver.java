/*
 * Updates the player screen from playback broadcasts, matched by exact action string. A new track
 * refreshes the duration and schedules a progress update with 1. Completion cancels notification
 * 101 and closes the screen. Progress and loading broadcasts store their fractions on the
 * activity.
 */
package com.zenretia.gtmusic;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerStatusReceiver extends BroadcastReceiver {

    final SearchMusicPlayerActivity activity;

    PlayerStatusReceiver(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The five action strings all differ, so at most one branch runs per broadcast. Each must
        // match the sender's string exactly, dots included.
        String action = intent.getAction();
        if (action
                .equals("com.zenretia.gtmusicstreaming_metachanged")) {
            activity.refreshDuration();
            activity.scheduleProgressUpdate(1);
        }
        if (action
                .equals("com.zenretia.gtmusicstreaming_playbackcomplete")) {
            NotificationManager manager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(101);
            activity.finish();
        }
        if (action
                .equals("com.zenretia.gtmusicstreaming_playstatechanged")) {
        }
        if (action
                .equals("com.zenretia.gtmusicstreaming_.playprogress")) {
            activity.progressFraction = intent.getExtras().getFloat(
                    "play_progress");
        }
        if (action
                .equals("com.zenretia.gtmusicstreaming_.loadingdata")) {
            activity.loadFraction = intent.getExtras().getFloat(
                    "load_progress");
        }
    }
}
