package com.zenretia.gtmusic.search;

/**
 * Callback interface used to report the results from the MP3 search to the GUI.
 */
public interface SongSearchListener {
    
    /**
     * Called when a song has been found.
     *
     * @param songInfo the song information for the found song
     */
    void onSongFound(SongInfo songInfo);
    
    /**
     * Called when the search has started.
     */
    void onSearchStarted();
    
    /**
     * Called when the search has finished.
     *
     * @param failed if true, search failed.
     */
    void onSearchFinished(boolean failed);
    
    /**
     * Called with the links to the previous and next result pages.
     */
    void onPageLoaded(PageLinks pageLinks);
}
