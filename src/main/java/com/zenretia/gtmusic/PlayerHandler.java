/*
 * Handles progress-update messages for the player screen.
 */
package com.zenretia.gtmusic;

import android.os.Handler;
import android.os.Message;

class PlayerHandler extends Handler {

    final SearchMusicPlayerActivity activity;
    PlayerHandler(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            {
                // Only message code 1 is acted on: the value updateProgress returns goes straight
                // to scheduleProgressUpdate. Other codes are ignored.
                long next = activity.updateProgress();
                activity.scheduleProgressUpdate(next);
                break;
            }

            default:
                break;
        }
    }
}
