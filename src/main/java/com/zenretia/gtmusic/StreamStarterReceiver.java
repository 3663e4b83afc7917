/*
 * Finishes the stream start screen once the service reports back. A playback-complete broadcast
 * means the stream failed to start, so a toast says so and the screen closes. Any other action
 * queues the optional song list, opens PlayerActivity with the same url, song, artist, album and
 * lyricurl extras, and closes this screen.
 */
package com.zenretia.gtmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenretia.gtmusic.service.MusicUtils;

class StreamStarterReceiver extends BroadcastReceiver {
    final StreamStarterActivity activity;
    StreamStarterReceiver(StreamStarterActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context ctx, Intent broadcast) {
        try {
            // A broadcast without an action throws here and, like any failure below, is only
            // printed.
            if (broadcast.getAction().equals("com.zenretia.gtmusicplaybackcomplete")) {
                String msg = activity.getString(R.string.fail_to_start_stream);
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            Intent intent = activity.getIntent();
            Bundle bundle = intent.getExtras();
            // The open finished: queue songlist from position, or stop if the list is empty, then
            // open the player. startStream and createIntent pass no list, and the song plays on.
            long songList[] = bundle.getLongArray("songlist");
            if (songList != null && songList.length > 0) {
                int position = bundle.getInt("position");
                MusicUtils.playAll(activity.getApplicationContext(), songList, position, false);
            } else if (songList != null) {
                MusicUtils.service.stop();
            }
            PlayerActivity.start(activity, bundle.getString("url"), bundle.getString("song"),
                    bundle.getString("artist"), bundle.getString("album"), bundle.getString("lyricurl"));
            // This screen finishes only after PlayerActivity has been started.
            activity.finish();
        } catch (Exception e) {e.printStackTrace();}
    }
}
