package com.zenretia.gtmusic.search;

/**
 * Callback interface used to report the results from the MP3 search to the GUI.
 */
public interface ListSearchListener {

	/**
	 * Called when a song has been found.
	 *
	 * @param songInfo the song information for the found song
	 */
	void onSongFound(SongInfo songInfo);

	/**
	 * Called when search task is started.
	 */
	void onSearchStarted();

	/**
	 * Called when search task is finished.
	 *
	 * @param failed if true, search failed.
	 */
	void onSearchFinished(boolean failed);
}
