/*
 * Handles MediaPlayer errors for a MultiPlayer. A dead media server causes the owner's player to
 * be replaced with a fresh instance, and any other error is only logged.
 */
package com.zenretia.gtmusic.service;

import android.media.MediaPlayer;
import android.os.PowerManager;

import com.zenretia.gtmusic.util.Logger;

class ErrorListener implements MediaPlayer.OnErrorListener {
    final MultiPlayer owner;

    ErrorListener(MultiPlayer mp) {
        this.owner = mp;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // media server died: recreate the player and notify the handler
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // Cleared first so isInitialized reports false while the new player has no data
                // source.
                owner.prepared = false;
                this.owner.player.release();
                owner.player = new MediaPlayer();
                this.owner.player.setWakeMode(this.owner.service, PowerManager.PARTIAL_WAKE_LOCK);
                // Message 3 is posted after 2000 ms. Returning true marks the error as handled, so
                // MediaPlayer does not go on to call the completion listener.
                this.owner.handler.sendMessageDelayed(this.owner.handler.obtainMessage(3), 2000);
                return true;
            default:
                Logger.logDebug("MultiPlayer", "Error: " + what + "," + extra);
                // Returning false lets MediaPlayer call the completion listener set on this
                // player.
                return false;
        }
    }
}
