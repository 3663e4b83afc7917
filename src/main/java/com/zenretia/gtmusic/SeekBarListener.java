package com.zenretia.gtmusic;

import android.os.SystemClock;
import android.widget.SeekBar;

import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackServiceHelper;
import com.zenretia.gtmusic.util.Logger;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private int startProgress;
    private int stopProgress;

    final SearchMusicPlayerActivity activity;
    SeekBarListener(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }
    public void onStartTrackingTouch(SeekBar seekbar) {
        // A zero lastSeekTime lets the first drag event seek at once.
        activity.lastSeekTime = 0;
        activity.dragging = true;
        startProgress = seekbar.getProgress();
    }

    public void onProgressChanged(SeekBar bar, int progress,
            boolean fromuser) {
        if (!fromuser || StreamingMediaPlaybackServiceHelper.service == null)
            return;
        long now = SystemClock.elapsedRealtime();
        // Seeks are throttled to one per 250 ms; events in between are dropped, not queued.
        if ((now - activity.lastSeekTime) > 250) {
            activity.lastSeekTime = now;
            StreamingMediaPlaybackServiceHelper.service.seek(progress);
            // During a drag, progress is not redrawn here.
            if (!activity.dragging) {
                activity.updateProgress();
                activity.seekPosition = -1;
            }
        }
        Logger.logError("mDuration", "" + activity.duration);
        Logger.logError("mPosOverride", "" + activity.seekPosition);
    }

    public void onStopTrackingTouch(SeekBar bar) {
        stopProgress = bar.getProgress();
        // The last drag events may have been dropped by the throttle, so the release position
        // is sent as well.
        if (StreamingMediaPlaybackServiceHelper.service != null)
            StreamingMediaPlaybackServiceHelper.service.seek(stopProgress);
        activity.seekPosition = -1;
        activity.dragging = false;
    }
}
