/*
 * Drives the player screen's progress loop: message 1 redraws the progress, and the value
 * updateProgress returns is passed to scheduleProgressUpdate to set up the next round; other
 * message codes are ignored.
 */
package com.zenretia.gtmusic;

import android.os.Handler;
import android.os.Message;

class PlayerProgressHandler extends Handler {
    final PlayerActivity activity;
    PlayerProgressHandler(PlayerActivity a) {
        activity = a;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                long next = activity.updateProgress();
                activity.scheduleProgressUpdate(next);
                break;
        }
    }
}
