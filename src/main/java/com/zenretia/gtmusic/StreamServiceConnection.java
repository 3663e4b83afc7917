/*
 * Starts a stream once StreamStarterActivity's service binding connects. It registers the
 * activity's stopReceiver for the two actions below, then plays the url, song, artist, album and
 * lyricurl extras.
 */
package com.zenretia.gtmusic;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.zenretia.gtmusic.service.MusicUtils;

class StreamServiceConnection implements ServiceConnection {

    final StreamStarterActivity activity;

    StreamServiceConnection(StreamStarterActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName classname, IBinder obj) {
        IntentFilter f = new IntentFilter();
        f.addAction("com.zenretia.gtmusic.asyncopencomplete");
        f.addAction("com.zenretia.gtmusicplaybackcomplete");
        // Registration comes before play, so a broadcast sent in answer to play already finds the
        // receiver in place.
        activity.registerReceiver(activity.stopReceiver, new IntentFilter(f));
        Bundle bundle = activity.getIntent().getExtras();
        MusicUtils.service.play(bundle.getString("url"),
                bundle.getString("song"), bundle.getString("artist"),
                bundle.getString("album"), bundle.getString("lyricurl"));
    }

    public void onServiceDisconnected(ComponentName classname) {
    }
}
