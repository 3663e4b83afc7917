/*
 * An immutable result. DownloadThread writes to stream only when status is 0, closes it in its
 * finally block, and scans filename only after status 200.
 */
package com.zenretia.gtmusic.service;

import java.io.FileOutputStream;

/**
 * The file DownloadHelper.openDownloadFile opened for a download: its path and stream, with status
 * 0, or no file and the error status that ends the download.
 */
public class LibraryHelper {
	final String filename;
	final FileOutputStream stream;
	final int status;

	public LibraryHelper(String filename, FileOutputStream stream, int status) {
		this.filename = filename;
		this.stream = stream;
		this.status = status;
	}
}
