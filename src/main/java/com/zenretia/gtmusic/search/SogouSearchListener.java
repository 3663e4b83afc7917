package com.zenretia.gtmusic.search;

/**
 * Callbacks from SogouSearchTask, all delivered on the UI thread.
 */
public interface SogouSearchListener {
    
    public void onStart3();
    
    public void onSongFound4(SongInfo songInfo);
    
    public void onPageLinks3(PageLinks pageLinks);
    
    public void onFinished3(boolean finished);
}
