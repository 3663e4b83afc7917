/*
 * Dispatches the main-thread work that StreamingPlayer's loading thread and the service's progress
 * loop post. As a result, MediaPlayer calls and the broadcasts about a stream's state all happen
 * on one thread.
 */
package com.zenretia.gtmusic.newservice;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the streams' steps on the main thread: a step's message carries its StreamingPlayer, and
 * PROGRESS is the service's play-progress tick.
 */
class StreamingHandler extends Handler {
    static final int PRELOADED = 0;
    static final int LOADED = 1;
    static final int RELOAD = 2;
    static final int STOP = 3;
    static final int PROGRESS = 4;

    final StreamingMediaPlaybackService service;

    StreamingHandler(StreamingMediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The first 64 KB have arrived, so the partial buffer is played.
            case PRELOADED:
                ((StreamingPlayer) msg.obj).open("com.zenretia.gtmusicstreaming_.preloadcomplete");
                break;
            // The song finished loading before reaching the preload size, so the whole file is
            // played.
            case LOADED:
                ((StreamingPlayer) msg.obj).open("com.zenretia.gtmusicstreaming_.asyncopencomplete");
                break;
            // The song finished after a partial open, so the complete file is swapped in.
            case RELOAD:
                ((StreamingPlayer) msg.obj).reload();
                break;
            case STOP:
                ((StreamingPlayer) msg.obj).stop();
                break;
            case PROGRESS:
                service.tick();
                break;
        }
    }
}
