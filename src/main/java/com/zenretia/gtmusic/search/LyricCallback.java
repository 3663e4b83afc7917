/*
 * Receives the start of a lyric load and then its text, which may be null.
 */
package com.zenretia.gtmusic.search;

public interface LyricCallback {
    public void onLoadStart();
    public void onLyricLoaded(String lyric);
}
