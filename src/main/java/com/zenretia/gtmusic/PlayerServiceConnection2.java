/*
 * Reacts to the player screen's service binding: once the service connects, the activity re-reads
 * the track duration, and a disconnect does nothing.
 */
package com.zenretia.gtmusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlayerServiceConnection2 implements ServiceConnection {
    final SearchMusicPlayerActivity activity;
    PlayerServiceConnection2(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName classname, IBinder obj) {
        activity.refreshDuration();
    }

    public void onServiceDisconnected(ComponentName classname) {
        
    }
}
