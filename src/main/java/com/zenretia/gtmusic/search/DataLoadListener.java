/*
 * Main-thread callbacks after DownloadMoveTask runs; false means no counted song had an artist.
 */
package com.zenretia.gtmusic.search;

/**
 * Told by DownloadMoveTask when the library lists are loaded, or could not be read.
 */
public interface DataLoadListener {
	void onDataLoaded(boolean isDataAvailable);

	void onDataError();
}
