/*
 * Callbacks a search task fires in order: start, each song, the page links, then the finished
 * flag.
 */
package com.zenretia.gtmusic.search;

public interface SogouSearchListener {
    
    public void onSogouStarted();
    
    public void onSogouSongFound(SongInfo songInfo);
    
    public void onSogouPageLinks(PageLinks pageLinks);
    
    public void onSogouFinished(boolean finished);
}
