/*
 * Turns seek bar moves on the player screen into seeks on the playback service. It sends at most
 * one seek per 250 ms and uses the activity's dragging flag and seekPositionMs to tell a touch
 * drag from a trackball move.
 */
package com.zenretia.gtmusic;

import android.os.SystemClock;
import android.widget.SeekBar;

import com.zenretia.gtmusic.service.MusicUtils;

class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    
    final PlayerActivity activity;
    PlayerSeekBarListener(PlayerActivity a) {
        activity = a;
    }
    
    public void onStartTrackingTouch(SeekBar bar) {
        // Zeroing the last seek time makes the first move of a drag seek at once.
        activity.lastSeekTime = 0;
        // During a drag, onProgressChanged leaves seekPositionMs set.
        activity.dragging = true;
    }
    
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (!fromuser || (MusicUtils.service == null)) return;
        long now = SystemClock.elapsedRealtime();
        if ((now - activity.lastSeekTime) > 250) {
            activity.lastSeekTime = now;
            // Progress is taken as thousandths of the duration: a 200000 ms track at progress 250
            // seeks to 50000 ms.
            activity.seekPositionMs = activity.durationMs * progress / 1000;
            MusicUtils.service.seek(activity.seekPositionMs);
        
            // trackball event, allow progress updates
            if (!activity.dragging) {
                activity.updateProgress();
                activity.seekPositionMs = -1;
            }
        }
    }
    
    public void onStopTrackingTouch(SeekBar bar) {
        activity.seekPositionMs = -1;
        activity.dragging = false;
    }
};
