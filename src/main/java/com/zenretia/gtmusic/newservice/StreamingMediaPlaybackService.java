/*
 * Service that owns the current stream. loadLinks replaces it with a new StreamingPlayer, whose
 * loading thread and StreamingHandler messages eventually call startPlayback on the main thread.
 * The stream sets the static player field once its MediaPlayer is prepared, and play, pause, seek,
 * position and duration all act through that field. While a song is playing, a PROGRESS message
 * repeats every second and broadcasts the fraction played; ended and stop reset the flags and end
 * that loop.
 */
package com.zenretia.gtmusic.newservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenretia.gtmusic.NetStreamStarterActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays one web song while it loads. Screens bind it through StreamingMediaPlaybackServiceHelper
 * and follow it through the com.zenretia.gtmusicstreaming_ broadcasts.
 */
public class StreamingMediaPlaybackService extends Service {
    /** The stream that is open for playing, if any. */
    public static StreamingPlayer player;
    /**
     * Starts as true, is set to false by startPlayback and stays false until ended runs.
     */
    public static boolean playbackCompleted = true;
    public static boolean hasError;

    boolean isPlaying;
    PowerManager.WakeLock wakeLock;
    final Handler handler = new StreamingHandler(this);
    private final IBinder binder = new ServiceBinder(this);
    private StreamingPlayer streaming;
    private String url;
    private String song;
    private String artist;
    private String album;

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // The lock is not reference counted, so one release undoes any number of acquires.
        wakeLock.setReferenceCounted(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * Streams the first song of the "arraylist" playlist on its own loading thread, and ends the
     * stream before it.
     */
    public void loadLinks(Bundle bundle, Context context) {
        // The bundle must hold a non-empty list under "arraylist" whose first map has url, name
        // and artist strings. All other entries are ignored.
        HashMap item = (HashMap) ((ArrayList) bundle.getSerializable("arraylist")).get(0);
        hasError = false;
        url = (String) item.get("url");
        setTrackInfo((String) item.get("name"), (String) item.get("artist"), null);
        if (streaming != null) {
            // Setting stopped here, on this thread, ends the old download loop at once. Releasing
            // the old MediaPlayer waits for the STOP message on the handler.
            streaming.stopped = true;
            handler.obtainMessage(StreamingHandler.STOP, streaming).sendToTarget();
        }
        // The old stream is passed in so that the new loading thread joins the old loader before
        // writing the shared buffer file.
        streaming = new StreamingPlayer(this, url, streaming);
        streaming.loader.start();
    }

    public void setTrackInfo(String song, String artist, String album) {
        this.song = song;
        this.artist = artist;
        this.album = album;
    }

    public void play(String song, String artist, String album) {
        setTrackInfo(song, artist, album);
        // Otherwise only the track info changes, and the next startPlayback shows it.
        if (!isPlaying && player != null && player.mediaPlayer != null) {
            startPlayback();
        }
    }

    void startPlayback() {
        player.mediaPlayer.start();
        isPlaying = true;
        playbackCompleted = false;
        Intent open = NetStreamStarterActivity.createStreamIntent(this, url, song, artist, album, null, true);
        // Notification id 101 is the one stop cancels. Its content intent is
        // NetStreamStarterActivity's stream intent for the current track.
        Notification notification = new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(song).setContentText(artist).setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, 0)).build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(101, notification);
        notifyChange("com.zenretia.gtmusicstreaming_metachanged");
        notifyChange("com.zenretia.gtmusicstreaming_playstatechanged");
        // Removing pending PROGRESS messages first keeps a single chain running when playback
        // restarts, for example after pause and then play.
        handler.removeMessages(StreamingHandler.PROGRESS);
        handler.sendEmptyMessage(StreamingHandler.PROGRESS);
    }

    /** Broadcasts the play progress, and again a second later while playing. */
    void tick() {
        long duration = duration();
        // The tick is not rescheduled once isPlaying is false or the duration is unknown, which
        // ends the loop.
        if (isPlaying && duration > 0) {
            // For example, 30000 ms played of 120000 gives 0.25.
            notifyProgress("com.zenretia.gtmusicstreaming_.playprogress", "play_progress", position() / (float) duration);
            handler.sendEmptyMessageDelayed(StreamingHandler.PROGRESS, 1000);
        }
    }

    public void pause() {
        if (isPlaying) {
            player.mediaPlayer.pause();
            isPlaying = false;
            notifyChange("com.zenretia.gtmusicstreaming_playstatechanged");
        }
    }

    public void stop() {
        if (streaming != null) {
            // The stream's stop calls ended only when it is the published player, so ended is
            // called again below in every case.
            streaming.stop();
            streaming = null;
        }
        ended();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
    }

    /** Playback is over: the song ended, or its player was stopped. */
    void ended() {
        isPlaying = false;
        playbackCompleted = true;
        handler.removeMessages(StreamingHandler.PROGRESS);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /** Milliseconds played, or -1 with nothing loaded. */
    public long position() {
        return player != null && player.mediaPlayer != null ? player.mediaPlayer.getCurrentPosition() : -1;
    }

    /** The song's length in milliseconds, or -1 with nothing loaded. */
    public long duration() {
        return player != null && player.mediaPlayer != null ? player.mediaPlayer.getDuration() : -1;
    }

    /** Moves to progress percent of the song. */
    public void seek(int progress) {
        long duration = duration();
        if (duration > 0) {
            // The value is multiplied as a long before dividing. For example, 50 percent of 200000
            // ms is 100000 ms. A duration of -1 or 0 makes the call do nothing.
            player.seekPosition = (int) (duration * progress / 100);
            player.mediaPlayer.seekTo(player.seekPosition);
        }
    }

    void notifyChange(String action) {
        sendBroadcast(new Intent(action));
    }

    void notifyProgress(String action, String extra, float fraction) {
        sendBroadcast(new Intent(action).putExtra(extra, fraction));
    }

    void loadError(String message) {
        sendBroadcast(new Intent("com.zenretia.gtmusicstreaming_.loaderror").putExtra("error_message", message));
    }
}
