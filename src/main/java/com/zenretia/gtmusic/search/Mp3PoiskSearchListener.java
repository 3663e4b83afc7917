/*
 * Callbacks fired by the search task in this order: start, each song, the page links, then the
 * finished flag.
 */
package com.zenretia.gtmusic.search;

public interface Mp3PoiskSearchListener {
    
    public void onMp3PoiskStarted();
    
    public void onMp3PoiskSongFound(SongInfo songInfo);
    
    public void onMp3PoiskPageLinks(PageLinks pageLinks);
    
    public void onMp3PoiskFinished(boolean finished);
}
