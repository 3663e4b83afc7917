/*
 * Connection callback for the player screen's service binding; when binding completes it brings
 * the screen up to date, and disconnection is ignored.
 */
package com.zenretia.gtmusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlayerServiceConnection implements ServiceConnection {
    final PlayerActivity activity;
    
    PlayerServiceConnection(PlayerActivity a){
        activity = a;
    }
    
    public void onServiceConnected(ComponentName classname, IBinder obj) {
        // refresh the track info and the play state
        activity.refreshTrackInfo();
        activity.updatePlayPauseButtons();        
    }

    public void onServiceDisconnected(ComponentName classname) {
    }
}
