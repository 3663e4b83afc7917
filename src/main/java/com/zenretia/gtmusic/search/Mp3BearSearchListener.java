package com.zenretia.gtmusic.search;

/**
 * Callbacks from Mp3BearSearchTask, all delivered on the UI thread.
 */
public interface Mp3BearSearchListener {
    
    public void onStart2();
    
    public void onSongFound3(SongInfo songInfo);
    
    public void onPageLinks2(PageLinks pageLinks);
    
    public void onFinished2(boolean finished);
}
