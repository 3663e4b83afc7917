/*
 * Stops the playback service when any message arrives, but only if the service is idle.
 */
package com.zenretia.gtmusic.service;

import android.os.Handler;
import android.os.Message;

class IdleStopHandler extends Handler {
    final PlaybackService service;

    IdleStopHandler(PlaybackService svc) {
        this.service = svc;
    }

    @Override
    public void handleMessage(Message msg) {
        // stop the service only when nothing is playing or pending
        if (!service.isPlaying() && !service.pausedByFocusLoss && !service.serviceInUse
                && !service.mediaPlayerHandler.hasMessages(1)) {
            // State is saved before stopSelf. Passing the start id means a newer start request
            // keeps the service running.
            service.saveState(true);
            service.stopSelf(service.serviceStartId);
        }
    }
}
