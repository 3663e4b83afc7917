/*
 * Runs one transfer on a background-priority thread. run sends a GET through HttpLogger and maps a
 * non-200 code or an exception to an error status. Otherwise it stores the file name and size,
 * then copies the body while reading the row's control after every read. One final update always
 * writes the status, byte counts and numfailed and clears info.active. Only status 200 starts a
 * MediaScannerConnection, whose onMediaScannerConnected and onScanCompleted then run in that
 * order.
 */
package com.zenretia.gtmusic.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Process;

import com.zenretia.gtmusic.data.DownloadsContract;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads one file: fetches the row's uri into the file DownloadHelper.openDownloadFile opens,
 * writing progress and the final status back to the row, and stops when control becomes 1. A
 * finished file is scanned into the media store before its row is moved to mdd.
 */
class DownloadThread extends Thread implements MediaScannerConnection.MediaScannerConnectionClient {
	/**
	 * An IOException gives 193 until numFailed reaches this; example: numFailed 4 gives 193 and
	 * becomes 5, and the next IOException gives 495.
	 */
	private static final int MAX_RETRIES = 5;
	/**
	 * Progress is written at most once per 16 KiB copied, so a 1 MiB file gives about 64 row
	 * updates instead of one per 4 KiB read.
	 */
	private static final int PROGRESS_STEP = 16 * 1024;

	private final DownloadService service;
	private final DownloadInfo info;
	/**
	 * Set once the file is opened. The finally block and the scanner callbacks read it after the
	 * copy ends.
	 */
	private LibraryHelper file;
	private MediaScannerConnection scanner;

	DownloadThread(DownloadService service, DownloadInfo info) {
		super("Download " + info.id);
		this.service = service;
		this.info = info;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		ContentResolver resolver = service.getContentResolver();
		Uri row = ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, info.id);
		HttpLogger client = new HttpLogger();
		int status;
		// Stays -1 unless a 200 arrives; getContentLength also gives -1 for an unknown length, and
		// that is written as is.
		int total = -1;
		int current = 0;
		try {
			HttpResponse response = client.execute(new HttpGet(info.uri));
			int code = response.getStatusLine().getStatusCode();
			if (code != 200) {
				// An error code is kept as the status, any 3xx becomes 493, and any other code,
				// such as 204, becomes 494.
				status = DownloadsContract.isStatusError(code) ? code : (code >= 300 && code < 400) ? 493 : 494;
			} else {
				HttpEntity entity = response.getEntity();
				total = (int) entity.getContentLength();
				// A stopped download starts over under the name it had.
				if (info.filePath != null) {
					new File(info.filePath).delete();
				}
				file = DownloadHelper.openDownloadFile(service, info.uri, info.hint,
						headerValue(response, "Content-Disposition"), headerValue(response, "Content-Location"),
						info.mimeType, total);
				// A non-zero status from openDownloadFile becomes the final status, and no body is
				// read.
				status = file.status;
				if (status == 0) {
					ContentValues values = new ContentValues();
					values.put("_data", file.filename);
					values.put("total_bytes", total);
					values.put("current_bytes", 0);
					resolver.update(row, values, null, null);
					// From here the result is 200 unless a pause or an exception replaces it.
					status = 200;
					InputStream in = entity.getContent();
					byte[] buffer = new byte[4096];
					int notified = 0;
					for (int n; (n = in.read(buffer)) != -1;) {
						file.stream.write(buffer, 0, n);
						current += n;
						// The row is queried once per 4 KiB read. A deleted row gives -1, which is
						// non-zero too, so removing the row also stops the copy with 193.
						if (control(resolver, row) != 0) {
							status = 193;
							break;
						}
						if (current - notified >= PROGRESS_STEP) {
							notified = current;
							values = new ContentValues();
							values.put("current_bytes", current);
							values.put("lastmod", System.currentTimeMillis());
							resolver.update(row, values, null, null);
						}
					}
					in.close();
				}
			}
		} catch (FileNotFoundException e) {
			// Caught ahead of IOException, which it extends. It gives 492 without counting a
			// failure.
			status = 492;
		} catch (IOException e) {
			status = info.numFailed < MAX_RETRIES ? 193 : 495;
			info.numFailed++;
		} catch (RuntimeException e) {
			// Any unchecked exception, including one from the resolver, gives 491 without counting
			// a failure.
			status = 491;
		} finally {
			if (file != null && file.stream != null) {
				try {
					file.stream.close();
				} catch (IOException e) {
					// A failed close overrides whatever status came before, 200 included.
					status = 492;
				}
			}
			client.close();
		}

		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("current_bytes", current);
		values.put("total_bytes", total);
		values.put("numfailed", info.numFailed);
		values.put("lastmod", System.currentTimeMillis());
		if (DownloadsContract.isStatusCompleted(status)) {
			// Finished and not yet shown: the notifier shows it once and then sets 1.
			values.put("visibility", 0);
		}
		if (status == 200) {
			// Scanned here, before the row moves, rather than by the update thread.
			values.put("scaned", 1);
		}
		// Cleared before the row update, so a pass set off by that update already sees the entry
		// inactive and may restart a 193 row.
		info.active = false;
		resolver.update(row, values, null, null);

		if (status == 200) {
			// The callbacks below arrive after run has returned; file and info are still set for
			// them.
			scanner = new MediaScannerConnection(service, this);
			scanner.connect();
		}
	}

	public void onMediaScannerConnected() {
		// Scans the path written to _data, with the row's mime type.
		scanner.scanFile(file.filename, info.mimeType);
	}

	/** The file is in the media store: its row moves to mdd. */
	public void onScanCompleted(String path, Uri uri) {
		scanner.disconnect();
		// Naming the class makes the broadcast explicit, so only DownloadReceiver gets it.
		Intent move = new Intent("muzilla.intent.action.DOWNLOAD_MOVE", ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, info.id));
		move.setClassName(service, DownloadReceiver.class.getName());
		service.sendBroadcast(move);
	}

	/** The row's control, or -1 once the row is gone. */
	private static int control(ContentResolver resolver, Uri row) {
		Cursor cursor = resolver.query(row, new String[] { "control" }, null, null, null);
		if (cursor == null) {
			return -1;
		}
		try {
			// An empty cursor also counts as a removed row.
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Only the first header with that name is used; a missing header gives null.
	 */
	private static String headerValue(HttpResponse response, String name) {
		Header header = response.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}
}
