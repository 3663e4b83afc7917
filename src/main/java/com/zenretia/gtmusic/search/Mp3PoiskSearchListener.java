package com.zenretia.gtmusic.search;

/**
 * Callbacks from Mp3PoiskSearchTask, all delivered on the UI thread.
 */
public interface Mp3PoiskSearchListener {
    
    public void onStarted();
    
    public void onSongFound2(SongInfo songInfo);
    
    public void onPageLinks(PageLinks pageLinks);
    
    public void onFinished(boolean finished);
}
