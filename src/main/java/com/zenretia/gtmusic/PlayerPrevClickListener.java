/*
 * Moves the local playback service to the previous track, then redraws the player screen's
 * progress and play/pause buttons.
 */
package com.zenretia.gtmusic;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackService;
import com.zenretia.gtmusic.service.MusicUtils;
import com.zenretia.gtmusic.util.Logger;

class PlayerPrevClickListener implements View.OnClickListener {

    final PlayerActivity activity;

    PlayerPrevClickListener(PlayerActivity a) {
        activity = a;
    }

    public void onClick(View v) {
        // Returns early, after logging, when no playback service is bound.
        if (MusicUtils.service == null) {
            Logger.logError("PlayerActivity", "playback service is null");            
            return;
        }
        
        // Any streaming player is shut down first: notification 101 is cancelled and its media
        // player is paused, then stop is called, all before prev is sent to the local service.
        if (StreamingMediaPlaybackService.player != null) {
            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(101);
            
            StreamingMediaPlaybackService.player.getMediaPlayer().pause();
            StreamingMediaPlaybackService.player.stop();
        }
        
        Logger.logError("PlayerActivity", "playback service prev");
        MusicUtils.service.prev();
        activity.updateProgress();
        activity.updatePlayPauseButtons();
    }
}
