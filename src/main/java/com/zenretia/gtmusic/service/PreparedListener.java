/*
 * When asynchronous preparation finishes, tells the owning MultiPlayer's service to notify the
 * asyncopencomplete event.
 */
package com.zenretia.gtmusic.service;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final MultiPlayer owner;

    PreparedListener(MultiPlayer mp) {
        this.owner = mp;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.service.notifyChange("com.zenretia.gtmusic.asyncopencomplete");
    }
}
