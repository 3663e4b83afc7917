/*
 * Starts the local playback service and redraws the player screen's progress and play/pause
 * buttons.
 */
package com.zenretia.gtmusic;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackService;
import com.zenretia.gtmusic.service.MusicUtils;
import com.zenretia.gtmusic.util.Logger;

class PlayerPlayClickListener implements View.OnClickListener {
    
    final PlayerActivity activity;
    PlayerPlayClickListener(PlayerActivity a) {
        activity = a;
    }
    
    public void onClick(View v) {
        // Without a bound service, the click is logged and nothing else happens.
        if (MusicUtils.service == null) {
            Logger.logError("PlayerActivity", "playback service is null");
            return;
        }
    
        // As in the next and previous handlers, the streaming player is paused and stopped, and
        // its notification with id 101 is cancelled, before local playback begins.
        if (StreamingMediaPlaybackService.player != null) {
            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(101);
            
            StreamingMediaPlaybackService.player.getMediaPlayer().pause();
            StreamingMediaPlaybackService.player.stop();
        }
            
        Logger.logError("PlayerActivity", "playback service play");
            
        MusicUtils.service.play();
        activity.updateProgress();
        activity.updatePlayPauseButtons();
    }
}
