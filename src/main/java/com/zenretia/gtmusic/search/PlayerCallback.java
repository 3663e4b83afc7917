/*
 * Declares what a player screen implements. LyricLoaderTask calls only setAlbumArt, and only with
 * a non-null bitmap.
 */
package com.zenretia.gtmusic.search;

import android.graphics.Bitmap;

/**
 * What a player screen is told: the play state, the end of playback, and the album art that
 * LyricLoaderTask found. Calls arrive on the UI thread.
 */
public interface PlayerCallback {
    public void onPlaybackStateChanged(boolean isPlaying);
    public void onPlaybackComplete();
    public void setAlbumArt(Bitmap bitmap);
}
