/*
 * Pauses the playback service while the phone rings audibly or a call is off-hook, and restarts
 * playback when the line goes idle. The service's resumeAfterCall flag carries across these
 * callbacks whether music was playing before the call began.
 */
package com.zenretia.gtmusic.service;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Delegate class for telephones call
 *
 */
class CallStateListener extends PhoneStateListener {
    final PlaybackService service;
    
    CallStateListener(PlaybackService playbackService) {
        this.service = playbackService;
    }
    
    /**
     * Pauses playback while the phone rings audibly or a call is active,
     * and resumes it when the call ends.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            final AudioManager audioManager =
                (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
            final int ringvolume =
                audioManager.getStreamVolume(AudioManager.STREAM_RING);
            // A silent ringer leaves playback running until the call is answered.
            if (ringvolume > 0) {
                this.service.resumeAfterCall = this.service.isPlaying() || this.service.resumeAfterCall;
                this.service.pause();
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // ORing keeps the flag set when ringing already paused playback, because isPlaying is
            // then false.
            this.service.resumeAfterCall = this.service.isPlaying() || this.service.resumeAfterCall;
            this.service.pause();
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (this.service.resumeAfterCall) {
                this.service.play();
                // Cleared so that a later idle event does not restart playback a second time.
                this.service.resumeAfterCall = false;
            }
        }
    }
}
