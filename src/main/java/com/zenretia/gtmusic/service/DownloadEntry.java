package com.zenretia.gtmusic.service;

/**
 * This defines the format of a entry in the HashMap used to keep track of the active downloads, and display
 * them in the notification bar
 */
class DownloadEntry
{
	// Unique int for each entry
	int id;

	// Download title
	String title;

	// Download description
	String description;

	// How many bytes have been downloaded so far (for progress)
	int currentBytes;
	
	// Total number of bytes for the file
	int totalBytes;

	/**
	 * Constructor
	 *
	 * Takes nothing but sets that the download has not proceeded at all
	 */
	DownloadEntry()
	{
		currentBytes = 0;
		totalBytes = 0;
		title = "";
	}

	/**
	 * Function to update the current progress for this entry.  You can pass 
	 * 0 as totalBytes, to indicate you don't know the total
	 */
	void update(String newtitle, int nCurrentBytes, int nTotalBytes)
	{
		// Values add to what the entry holds. Once any update has no positive total, totalBytes
		// stays -1 from then on.
		currentBytes += nCurrentBytes;
		
		if(nTotalBytes > 0 && totalBytes != -1)
			totalBytes += nTotalBytes;
		else
			totalBytes = -1;

		title = newtitle;
	}
};
