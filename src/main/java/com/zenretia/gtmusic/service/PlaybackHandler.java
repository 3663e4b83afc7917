/*
 * Handles playback events by message code: 1 for track end, 2 to release the wake lock, 3 after
 * the player was recreated, and 4 for a volume fade-in. On track end it repeats the current track,
 * advances, or stops, depending on repeatMode and stopAfterCurrent.
 */
package com.zenretia.gtmusic.service;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

class PlaybackHandler extends Handler {
    final PlaybackService service;
    /**
     * Fade level kept between messages, where 1.0 is full volume.
     */
    float volume = 1.0F;

    PlaybackHandler(PlaybackService svc) {
        this.service = svc;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // track ended
            case 1:
                if (service.repeatMode == 1) {
                    service.seek(0L);
                    service.play();
                    break;
                } else if (!service.stopAfterCurrent) {
                    service.next(false);
                    break;
                } else {
                    ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
                    this.service.notifyChange("com.zenretia.gtmusicplaybackcomplete");
                    service.supposedToBePlaying = false;
                    return;
                }
            // release the wake lock taken on completion
            case 2:
                service.wakeLock.release();
                break;
            // player was recreated after a server error
            case 3:
                if (!service.supposedToBePlaying) {
                    break;
                }
                break;
            // fade in the volume step by step
            case 4:
                // On the first step, if nothing is playing, volume drops to 0 and playback starts.
                // Each later step adds 0.01 about every 10 ms, so a full fade takes roughly 100
                // steps, or about a second.
                if (!service.isPlaying()) {
                    volume = 0.0F;
                    PlaybackService.player.setVolume(volume);
                    service.play();
                    service.mediaPlayerHandler.sendEmptyMessageDelayed(4, 10);
                    break;
                } else {
                    volume += 0.01F;
                    if (volume < 1.0F) {
                        service.mediaPlayerHandler.sendEmptyMessageDelayed(4, 10);
                    } else {
                        // Clamped so the last step stays at full volume and no further delayed
                        // message is posted, ending the fade.
                        volume = 1.0F;
                    }
                    PlaybackService.player.setVolume(volume);
                    break;
                }
        }
    }
}
