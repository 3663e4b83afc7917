/*
 * Turns broadcast intents into calls on the PlaybackService passed to the constructor. A command
 * matches either its "command" string extra or its full action name. Only the first matching
 * branch runs, calling next, prev, pause, play or seek.
 */
package com.zenretia.gtmusic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CommandReceiver extends BroadcastReceiver {
    final PlaybackService service;

    CommandReceiver(PlaybackService svc) {
        this.service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String command = intent.getStringExtra("command");
        if ("next".equals(command) || "com.zenretia.gtmusic.musicservicecommand.next".equals(action)) {
            service.next(true);
        } else if ("previous".equals(command) || "com.zenretia.gtmusic.musicservicecommand.previous".equals(action)) {
            service.prev();
        } else if ("togglepause".equals(command) || "com.zenretia.gtmusic.musicservicecommand.togglepause".equals(action)) {
            // Toggle decides from the current state: if playing it pauses, otherwise it starts
            // playback.
            if (service.isPlaying()) {
                service.pause();
            } else {
                service.play();
            }
        } else if ("pause".equals(command) || "com.zenretia.gtmusic.musicservicecommand.pause".equals(action)) {
            service.pause();
        } else if ("stop".equals(command)) {
            service.pause();
            service.seek(0L);
        }
    }
}
