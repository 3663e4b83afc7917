/*
 * Downloads one URL on its own thread and plays it while the download continues. run writes the
 * response into the shared bufferSource file and posts messages to the service's StreamingHandler.
 * It sends PRELOADED once 64 KB are in and RELOAD when the download completes, or only LOADED if
 * the download finished first. On the main thread, open and reload copy the buffer to a numbered
 * file and point the MediaPlayer at it. stop ends all of this from the main thread through the
 * volatile stopped flag.
 */
package com.zenretia.gtmusic.newservice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.zenretia.gtmusic.util.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams one song: the loading thread downloads it into bufferSource, and the main thread plays a
 * copy of the buffer (playingMedia<mediaId>.dat) as soon as PRELOAD_BYTES have arrived, swapping
 * in the whole file once it is complete. The loading waits for the earlier stream's to end, since
 * both write bufferSource.
 */
public class StreamingPlayer implements Runnable {
    /**
     * 64 * 1024 = 65536 bytes, which takes at least four 16 KB reads.
     */
    private static final int PRELOAD_BYTES = 64 * 1024;

    final StreamingMediaPlaybackService service;
    MediaPlayer mediaPlayer;
    /**
     * A fixed name, so every StreamingPlayer uses the same file.
     */
    final File bufferSource = new File(AppConfig.getMusicDirectory(), "downloadingMedia.dat");
    /**
     * Numbers the playing copy. reload raises it so that the new copy never overwrites the file
     * the player is reading.
     */
    int mediaId;
    int seekPosition;
    final MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);
    final MediaPlayer.OnErrorListener errorListener = new PlaybackErrorListener(this);
    /**
     * Written on the main thread and read by the loading thread between reads, and by open and
     * reload.
     */
    volatile boolean stopped;
    final Thread loader = new Thread(this, "Streaming");
    private final String url;
    private final StreamingPlayer earlier;

    StreamingPlayer(StreamingMediaPlaybackService service, String url, StreamingPlayer earlier) {
        this.service = service;
        this.url = url;
        this.earlier = earlier;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Ends the download and releases the player. Call on the main thread. */
    public void stop() {
        stopped = true;
        // A second call finds the player already null and only checks the published field again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Only the stream the service is playing resets the service's state; stopping an older
        // stream leaves that state alone.
        if (StreamingMediaPlaybackService.player == this) {
            StreamingMediaPlaybackService.player = null;
            service.ended();
        }
    }

    /** Runs on the loading thread until the song is downloaded, fails or is stopped. */
    public void run() {
        try {
            if (earlier != null) {
                // Waits for the earlier download to finish with bufferSource before this one
                // truncates it.
                earlier.loader.join();
            }
        } catch (InterruptedException e) {
            return;
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            // A malformed URL or a failed openConnection gets a different broadcast from the
            // failures that come later.
            service.notifyChange("com.zenretia.gtmusic.URL_ERROR");
            return;
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                service.loadError("HTTP " + connection.getResponseCode());
                return;
            }
            // A float so that loaded / total is a fraction. An unknown length of -1 sends no
            // progress broadcasts.
            float total = connection.getContentLength();
            bufferSource.getParentFile().mkdirs();
            boolean opened = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(bufferSource);
            try {
                byte[] buffer = new byte[16 * 1024];
                int loaded = 0;
                for (int n; !stopped && (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    if (total > 0) {
                        service.notifyProgress("com.zenretia.gtmusicstreaming_.loadingdata", "load_progress", loaded / total);
                    }
                    // This fires once. By the time the main thread copies the buffer, the loop may
                    // have written more than 64 KB, and the copy takes whatever the file holds at
                    // that point.
                    if (!opened && loaded >= PRELOAD_BYTES) {
                        out.flush();
                        opened = true;
                        service.handler.obtainMessage(StreamingHandler.PRELOADED, this).sendToTarget();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A stopped stream posts nothing. A song under 64 KB never preloaded, so it is opened
            // whole with LOADED.
            if (!stopped) {
                service.handler.obtainMessage(opened ? StreamingHandler.RELOAD : StreamingHandler.LOADED, this).sendToTarget();
            }
        } catch (IOException e) {
            // Read and write failures, and a failed lookup of the response code, all end up in
            // loadError.
            service.loadError(e.toString());
        } finally {
            connection.disconnect();
        }
    }

    /** Plays what the buffer holds, then tells the screens with the given action. */
    void open(String action) {
        // The stream may have been stopped between the posting and the handling of this message.
        if (stopped) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            setDataSource(playingCopy());
            mediaPlayer.prepare();
        } catch (IOException e) {
            service.notifyChange("com.zenretia.gtmusic.MEDIAPLAYER_ERROR_");
            return;
        } catch (RuntimeException e) {
            service.notifyChange("com.zenretia.gtmusic.MEDIAPLAYER_ERROR_");
            return;
        }
        // The stream is published only after prepare succeeds; a failure leaves the service's
        // player unchanged.
        StreamingMediaPlaybackService.player = this;
        service.startPlayback();
        service.notifyChange(action);
    }

    /** Swaps the complete download in under the playing song, at the same position. */
    void reload() {
        if (stopped || mediaPlayer == null) {
            return;
        }
        // The file for the current mediaId, which is deleted only after the new copy has prepared.
        File old = playingFile();
        boolean playing = mediaPlayer.isPlaying();
        seekPosition = mediaPlayer.getCurrentPosition();
        // For example, playingMedia0.dat stays in use while playingMedia1.dat is written.
        mediaId++;
        try {
            mediaPlayer.reset();
            setDataSource(playingCopy());
            mediaPlayer.prepare();
            mediaPlayer.seekTo(seekPosition);
            // Playback resumes only if it was playing before, so a paused song stays paused at the
            // same position.
            if (playing) {
                mediaPlayer.start();
            }
            old.delete();
        } catch (IOException e) {
            // On failure the old file is kept.
            service.notifyChange("com.zenretia.gtmusic.ERROR_UPDATE_LOAD");
        } catch (RuntimeException e) {
            service.notifyChange("com.zenretia.gtmusic.ERROR_UPDATE_LOAD");
        }
    }

    File playingFile() {
        return new File(AppConfig.getMusicDirectory(), "playingMedia" + mediaId + ".dat");
    }

    private File playingCopy() throws IOException {
        File copy = playingFile();
        transferBuffer(bufferSource, copy);
        return copy;
    }

    private void setDataSource(File file) throws IOException {
        mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setDataSource(file.getAbsolutePath());
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
    }

    /** Copies what has been downloaded so far to the file the player reads. */
    void transferBuffer(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
