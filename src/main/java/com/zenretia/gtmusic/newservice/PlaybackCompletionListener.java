/*
 * Ends a finished track only while the owning player's service is flagged as playing. It then
 * keeps the CPU awake briefly, broadcasts completion, cancels notification 101 and calls the
 * service's ended().
 */
package com.zenretia.gtmusic.newservice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

/**
 * 
 * Broadcasts playback completion and removes the playback notification.
 *
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

  final StreamingPlayer owner;
  PlaybackCompletionListener(StreamingPlayer owner) {
    this.owner = owner;
  }
   
   @Override
   public void onCompletion(MediaPlayer mp) {
    if (owner.service.isPlaying) {
     // The 30000 ms timeout makes the wake lock release itself after 30 seconds, so no matching
     // release call is needed.
     owner.service.wakeLock.acquire(30000L);

     Intent intent = new Intent("com.zenretia.gtmusicstreaming_playbackcomplete");
     owner.service.sendBroadcast(intent);

     NotificationManager notificationManager = (NotificationManager) owner.service.getSystemService(Context.NOTIFICATION_SERVICE);
     notificationManager.cancel(101);
     owner.service.ended();
    }
   }

}
