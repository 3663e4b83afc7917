/*
 * Callbacks a search task fires in order: start, each song found, the page links, then the
 * finished flag.
 */
package com.zenretia.gtmusic.search;

public interface Mp3BearSearchListener {
    
    public void onMp3BearStarted();
    
    public void onMp3BearSongFound(SongInfo songInfo);
    
    public void onMp3BearPageLinks(PageLinks pageLinks);
    
    public void onMp3BearFinished(boolean finished);
}
