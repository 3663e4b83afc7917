/*
 * onCreate sets instance, builds the wake lock, handler and MultiPlayer, registers the command
 * receiver and call listener, and restores shuffle and repeat; onDestroy undoes all of it. open,
 * next and prev choose a queue position, and openCurrent reads that song's path and tags from the
 * media store and opens it. play then starts the player, posts an ongoing notification and
 * broadcasts. Unbinding or pausing schedules IdleStopHandler a minute ahead, while starting,
 * binding and playing cancel it.
 */
package com.zenretia.gtmusic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenretia.gtmusic.StreamStarterActivity;

/**
 * The local music service: plays a queue of media store audio ids, or one file opened by path,
 * with shuffle (0 off, 1 on, 2 party) and repeat (0 off, 1 current, 2 all) modes. Screens bind it
 * through MusicUtils and follow its com.zenretia.gtmusic broadcasts.
 */
public class PlaybackService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service exists.
     */
    public static PlaybackService instance;
    /**
     * Replaced by each onCreate; onDestroy releases it but keeps the reference.
     */
    public static MultiPlayer player;

    PowerManager.WakeLock wakeLock;
    /**
     * Receives MultiPlayer's messages; onDestroy drops the pending ones before releasing the
     * player.
     */
    PlaybackHandler mediaPlayerHandler;
    int repeatMode;
    boolean stopAfterCurrent;
    boolean supposedToBePlaying;
    boolean resumeAfterCall;
    boolean pausedByFocusLoss;
    boolean serviceInUse;
    /**
     * -1 until onStartCommand records the latest start id.
     */
    int serviceStartId = -1;

    /**
     * Never null. While empty, next and prev return at once.
     */
    private long[] queue = new long[0];
    /**
     * -1 until open. getAudioId gives -1 for any position outside the queue.
     */
    private int queuePosition = -1;
    /**
     * next treats every non-zero mode alike and picks a random index.
     */
    private int shuffleMode;
    private final RandomIndexPicker randomPicker = new RandomIndexPicker();
    private String path;
    private String trackName;
    private String artistName;
    private String albumName;
    private final ServiceBinder binder = new ServiceBinder(this);
    private final IdleStopHandler idleStopHandler = new IdleStopHandler(this);
    private final CommandReceiver commandReceiver = new CommandReceiver(this);
    private final PhoneStateListener callStateListener = new CallStateListener(this);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference counted, so a single release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
        mediaPlayerHandler = new PlaybackHandler(this);
        player = new MultiPlayer(this);
        player.setHandler(mediaPlayerHandler);

        // Matches the base action plus four suffixed ones.
        IntentFilter commands = new IntentFilter("com.zenretia.gtmusic.musicservicecommand");
        for (String command : new String[] { "next", "previous", "togglepause", "pause" }) {
            commands.addAction("com.zenretia.gtmusic.musicservicecommand." + command);
        }
        registerReceiver(commandReceiver, commands);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        // The same private preferences file saveState writes; the defaults of 0 mean shuffle and
        // repeat off.
        SharedPreferences state = getSharedPreferences("Music", MODE_PRIVATE);
        repeatMode = state.getInt("repeatmode", 0);
        shuffleMode = state.getInt("shufflemode", 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStartId = startId;
        // A new start cancels a pending idle stop, and START_STICKY has the system recreate the
        // service after it is killed.
        idleStopHandler.removeCallbacksAndMessages(null);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        serviceInUse = true;
        idleStopHandler.removeCallbacksAndMessages(null);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        serviceInUse = true;
        idleStopHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        serviceInUse = false;
        saveState(true);
        // Asks for a stop a minute after the last client leaves. Returning true means the next
        // client gets onRebind rather than onBind.
        idleStopHandler.sendEmptyMessageDelayed(0, 60000);
        return true;
    }

    @Override
    public void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
                PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(commandReceiver);
        // Pending messages are dropped first so none reaches a released player.
        mediaPlayerHandler.removeCallbacksAndMessages(null);
        idleStopHandler.removeCallbacksAndMessages(null);
        player.release();
        wakeLock.release();
        instance = null;
        super.onDestroy();
    }

    /**
     * Keeps the shuffle and repeat modes, which onCreate reads back. Nothing restores a queue, so a
     * full save keeps no more than that.
     */
    void saveState(boolean full) {
        // commit writes to disk before returning, on the calling thread.
        getSharedPreferences("Music", MODE_PRIVATE).edit().putInt("repeatmode", repeatMode)
                .putInt("shufflemode", shuffleMode).commit();
    }

    /** Replaces the queue; position -1 starts at a random song. */
    public void open(long[] list, int position) {
        // Cloned so later changes to the caller's array leave the queue alone. A position of 0 or
        // more must lie inside the list, or openCurrent throws ArrayIndexOutOfBoundsException.
        queue = list.clone();
        queuePosition = position >= 0 ? position : randomPicker.pickRandomIndex(queue.length);
        openCurrent();
    }

    /** Opens the queue's current song from the media store. */
    private void openCurrent() {
        Cursor cursor = getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queue[queuePosition]),
                new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM }, null, null, null);
        // When the media row is missing, path, tags and player all stay as they were, and nothing
        // is broadcast.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
                trackName = cursor.getString(1);
                artistName = cursor.getString(2);
                albumName = cursor.getString(3);
                player.open(path);
                // Receivers must match this action string exactly as written.
                notifyChange("com.zenretia.gtmusicmetachanged");
            }
        } finally {
            cursor.close();
        }
    }

    /** Opens a file or url on its own; the async-open broadcast tells when it is ready. */
    public void play(String url, String song, String artist, String album, String lyricurl) {
        // Stopping resets the old source and removes its notification before the new one opens.
        stop();
        path = url;
        trackName = song;
        artistName = artist;
        albumName = album;
        // This only opens the source. The no-argument play must be called once the player is
        // initialised, or it does nothing.
        player.openAsync(url);
    }

    public void play() {
        // Before the player is initialised this changes nothing and broadcasts nothing.
        if (!player.isInitialized()) {
            return;
        }
        player.start();
        supposedToBePlaying = true;
        idleStopHandler.removeCallbacksAndMessages(null);
        Intent open = StreamStarterActivity.createIntent(this, path, trackName, artistName, albumName, null, true);
        // Tapping the notification reopens StreamStarterActivity for the current song. stop
        // cancels the notification under the same id.
        Notification notification = new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(trackName).setContentText(artistName).setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, 0)).build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(100, notification);
        notifyChange("com.zenretia.gtmusicplaystatechanged");
    }

    public void pause() {
        // Acts only while playing, so a second pause schedules no further idle stop.
        if (supposedToBePlaying) {
            player.pause();
            supposedToBePlaying = false;
            notifyChange("com.zenretia.gtmusicplaystatechanged");
            idleStopHandler.sendEmptyMessageDelayed(0, 60000);
        }
    }

    public void stop() {
        // reset is called only on an initialised player, but the flag and the notification are
        // cleared either way.
        if (player.isInitialized()) {
            player.reset();
        }
        supposedToBePlaying = false;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
    }

    /**
     * The next song of the queue. At the end it wraps with repeat all or when forced by the user,
     * and otherwise ends playback.
     */
    public void next(boolean force) {
        if (queue.length == 0) {
            return;
        }
        // Shuffle ignores the repeat mode and never ends playback.
        if (shuffleMode != 0) {
            queuePosition = randomPicker.pickRandomIndex(queue.length);
        } else if (queuePosition < queue.length - 1) {
            // Example: a queue of 3 at position 2 with repeat 0 and force false stops and
            // broadcasts playbackcomplete; with repeat 2 or force it wraps to 0.
            queuePosition++;
        } else if (repeatMode == 2 || force) {
            queuePosition = 0;
        } else {
            stop();
            notifyChange("com.zenretia.gtmusicplaybackcomplete");
            return;
        }
        openCurrent();
        play();
    }

    public void prev() {
        if (queue.length == 0) {
            return;
        }
        // Wraps from the first song to the last whatever the repeat mode, and ignores shuffle.
        queuePosition = queuePosition > 0 ? queuePosition - 1 : queue.length - 1;
        openCurrent();
        play();
    }

    public long seek(long position) {
        if (!player.isInitialized()) {
            return -1;
        }
        // Clamped to 0 through the duration: seek(-5) seeks to 0, and a position past the end
        // seeks to the duration.
        return player.seek(Math.max(0, Math.min(position, player.getDuration())));
    }

    public long position() {
        // -1 means the player is not initialised.
        return player.isInitialized() ? player.getCurrentPosition() : -1;
    }

    public long duration() {
        return player.isInitialized() ? player.getDuration() : -1;
    }

    public boolean isPlaying() {
        return supposedToBePlaying;
    }

    public long[] getQueue() {
        // A copy, so callers cannot change the queue.
        return queue.clone();
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public long getAudioId() {
        return queuePosition >= 0 && queuePosition < queue.length ? queue[queuePosition] : -1;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(int mode) {
        shuffleMode = mode;
        // Saved straight away, so the mode is back after the service is recreated.
        saveState(false);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
        saveState(false);
    }

    public String getPath() {
        return path;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    void notifyChange(String action) {
        Intent intent = new Intent(action);
        // The extras reflect the fields at call time, which is why play and pause change
        // supposedToBePlaying before notifying.
        intent.putExtra("id", getAudioId());
        intent.putExtra("track", trackName);
        intent.putExtra("artist", artistName);
        intent.putExtra("album", albumName);
        intent.putExtra("playing", supposedToBePlaying);
        sendBroadcast(intent);
    }
}
