/*
 * Once the streaming service is bound, sets up the stream starter activity. It registers the
 * activity's state receiver for seven streaming actions, stops any playback still running, and
 * starts the task that loads the playlist links. It also sets startMode to 1 when the last
 * playback has not completed.
 */
package com.zenretia.gtmusic;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackService;
import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackServiceHelper;

class NetStreamServiceConnection implements ServiceConnection {
    final NetStreamStarterActivity activity;
    
    NetStreamServiceConnection(NetStreamStarterActivity a) {
        activity = a;
    }

    public void onServiceConnected(ComponentName classname, IBinder obj) {
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenretia.gtmusicstreaming_.asyncopencomplete");
        filter.addAction("com.zenretia.gtmusicstreaming_.preloadcomplete");
        filter.addAction("com.zenretia.gtmusicstreaming_.loaderror");
        filter.addAction("com.zenretia.gtmusicstreaming_playbackcomplete");
        filter.addAction("com.zenretia.gtmusic.URL_ERROR");
        filter.addAction("com.zenretia.gtmusic.MEDIAPLAYER_ERROR_");
        filter.addAction("com.zenretia.gtmusic.ERROR_UPDATE_LOAD");
        // The receiver is registered before the load task starts, so any broadcast sent while
        // loading already reaches it; the filter is passed as a copy.
        activity.registerReceiver(activity.stateReceiver, new IntentFilter(filter));
        
        if (StreamingMediaPlaybackServiceHelper.service != null && StreamingMediaPlaybackServiceHelper.service.isPlaying()) StreamingMediaPlaybackServiceHelper.service.stop();
        
        // launch an async task to load all links to be streamed.
        activity.loadTask = new NetStreamLoadTask(activity);
        // The task is stored on the activity so the receiver can cancel it on error.
        activity.loadTask.execute();

        if (!StreamingMediaPlaybackService.playbackCompleted)
            activity.startMode = 1;
    }

    public void onServiceDisconnected(ComponentName classname) {
    }
}
