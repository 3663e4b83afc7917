/*
 * Pauses the local playback service and redraws the player screen's progress and play/pause
 * buttons; unlike the play, next and previous handlers, it leaves the streaming player untouched.
 */
package com.zenretia.gtmusic;

import android.view.View;

import com.zenretia.gtmusic.service.MusicUtils;
import com.zenretia.gtmusic.util.Logger;

class PlayerPauseClickListener implements View.OnClickListener {

    final PlayerActivity activity;
    
    PlayerPauseClickListener(PlayerActivity a) {
        activity = a;
    }
    public void onClick(View v) {
        if (MusicUtils.service == null) {
            Logger.logError("PlayerActivity", "playback service is null");
            return;
        }
        
        Logger.logError("PlayerActivity", "playback service pause");
        MusicUtils.service.pause();
        activity.updateProgress();
        activity.updatePlayPauseButtons();
    }
}
