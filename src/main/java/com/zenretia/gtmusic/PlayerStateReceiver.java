/*
 * Keeps the player screen in step with playback broadcasts. A metadata change redraws everything
 * and restarts progress updates, and playback completion closes the screen. Play-state or
 * async-open changes only redraw the play/pause buttons, and any other action is only logged.
 */
package com.zenretia.gtmusic;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenretia.gtmusic.util.Logger;

class PlayerStateReceiver extends BroadcastReceiver {
    final PlayerActivity activity;
    

    PlayerStateReceiver(PlayerActivity a){
        activity = a;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logError("receiver", "action: "+intent.getAction());
        if (action.equals("com.zenretia.gtmusicmetachanged")) {
            // redraw the track info and the play state,
            // then restart the progress updates
            activity.needsArtRefresh = true;
            // needsArtRefresh is set before refreshTrackInfo runs, so that call sees it.
            activity.refreshTrackInfo();
            activity.updatePlayPauseButtons();
            activity.scheduleProgressUpdate(1L);
        } else if (action.equals("com.zenretia.gtmusicplaybackcomplete")) {
            NotificationManager notificationManager = (NotificationManager)
            activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 100 is cleared here, while the streaming handlers clear id 101.
            notificationManager.cancel(100);
            activity.finish();
        } else if (action.equals("com.zenretia.gtmusicplaystatechanged")) {
            activity.updatePlayPauseButtons();
        } else if (action.equals("com.zenretia.gtmusic.asyncopencomplete")) {  
            // This action is handled the same way as a play-state change.
            activity.updatePlayPauseButtons();
        } 
    }
}
