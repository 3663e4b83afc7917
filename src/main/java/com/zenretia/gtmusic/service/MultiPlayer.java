package com.zenretia.gtmusic.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

import java.io.IOException;

public class MultiPlayer {
    Handler handler;
    MediaPlayer player;
    final PlaybackService service;
    boolean prepared;

    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;

    public MultiPlayer(PlaybackService svc) {
        this.service = svc;
        this.player = new MediaPlayer();
        this.prepared = false;
        this.completionListener = new CompletionListener(this);
        this.preparedListener = new PreparedListener(this);
        this.errorListener = new ErrorListener(this);

        // A partial wake lock keeps the CPU running during playback while the screen is off.
        this.player.setWakeMode(this.service, PowerManager.PARTIAL_WAKE_LOCK);
    }

    public void openAsync(String path) {
        try {
            player.reset();
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(preparedListener);
            player.prepareAsync();
        } catch (IOException e) {
            prepared = false;
            return;
        } catch (IllegalArgumentException e) {
            prepared = false;
            return;
        }
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        // Set as soon as prepareAsync returns, before the prepared callback fires, so
        // isInitialized can be true while preparation is still running.
        prepared = true;
    }

    public void open(String path) {
        try {
            player.reset();
            // Clears the listener left by an earlier openAsync, so a synchronous open does not
            // send the async-complete notice.
            player.setOnPreparedListener(null);
            if (path.startsWith("content://")) {
                player.setDataSource(this.service, Uri.parse(path));
            } else {
                player.setDataSource(path);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
        } catch (IOException e) {
            prepared = false;
            return;
        } catch (IllegalArgumentException e) {
            prepared = false;
            return;
        }
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        prepared = true;
    }

    public boolean isInitialized() {
        return prepared;
    }

    public void start() {
        player.start();
    }

    public void reset() {
        player.reset();
        prepared = false;
    }

    public void release() {
        reset();
        player.release();
    }

    public void pause() {
        player.pause();
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long seek(long whereto) {
        // The position is cast to int milliseconds, and the requested value is returned rather
        // than the actual position.
        player.seekTo((int) whereto);
        return whereto;
    }

    public void setVolume(float vol) {
        player.setVolume(vol, vol);
    }
}
