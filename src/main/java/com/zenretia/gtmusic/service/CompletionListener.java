/*
 * When a track completes, it holds the service wake lock for up to 30 seconds, then posts message
 * 1 and message 2 to the owner's handler.
 */
package com.zenretia.gtmusic.service;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final MultiPlayer owner;

    CompletionListener(MultiPlayer mp) {
        this.owner = mp;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.service.wakeLock.acquire(30000);
        owner.handler.sendEmptyMessage(1);
        owner.handler.sendEmptyMessage(2);
    }
}
