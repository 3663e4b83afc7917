/*
 * Mirrors download rows in memory and starts their transfers. onCreate registers DownloadObserver
 * on CONTENT_URI, and onStartCommand asks for a pass through requestUpdate. The index-based
 * methods keep downloads parallel to the rows their caller walks: insertDownload adds at an index,
 * updateDownload refreshes the entry there, and deleteDownload removes it. A started download gets
 * status 190 in memory and in its row before its DownloadThread runs.
 */
package com.zenretia.gtmusic.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.IBinder;

import com.zenretia.gtmusic.data.DownloadsContract;

import java.util.ArrayList;

/**
 * Keeps downloads, in _id order, in step with table mdq and runs up to three downloads at once.
 * A running download has status 190; one stopped by control=1, or waiting to retry after a
 * network failure, has 193.
 */
public class DownloadService extends Service {
	/**
	 * Held in the same order as the rows. Every index parameter below points into this list, so
	 * inserts and deletes must mirror the row changes exactly.
	 */
	ArrayList<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
	/**
	 * Set under the service lock on every request, even while a thread already exists. Nothing in
	 * this class clears it.
	 */
	boolean pendingUpdate;
	/**
	 * requestUpdate starts a thread only while this is null, and nothing in this class sets it
	 * back to null.
	 */
	DownloadUpdateThread updateThread;
	/** Per-pass buffers that the update thread clears when it ends. */
	CharArrayBuffer threadData;
	CharArrayBuffer threadExtras;
	MediaScanner mediaScanner;
	DownloadNotifier notifier;
	private DownloadObserver observer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		observer = new DownloadObserver(this);
		// true also reports changes to the per-id row uris under CONTENT_URI, such as the updates
		// startIfAllowed and DownloadThread write.
		getContentResolver().registerContentObserver(DownloadsContract.CONTENT_URI, true, observer);
		mediaScanner = new MediaScanner(this, this);
		notifier = new DownloadNotifier(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestUpdate();
		// If the process is killed, the service is not recreated until something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		mediaScanner.disconnect();
		super.onDestroy();
	}

	/** Asks for one more pass over mdq, starting the update thread when none runs. */
	synchronized void requestUpdate() {
		pendingUpdate = true;
		if (updateThread == null) {
			updateThread = new DownloadUpdateThread(this);
			updateThread.start();
		}
	}

	/**
	 * Builds a DownloadInfo from the cursor's current row, inserts it at index and tries to start
	 * it. numfailed fills both the failure count and the retry count, and scaned counts as true
	 * only when it is 1. Returns true only when a DownloadThread was started.
	 */
	boolean insertDownload(Cursor cursor, int index, boolean networkAvailable, boolean isRoaming,
			long now, boolean canStart) {
		int numFailed = intColumn(cursor, "numfailed");
		DownloadInfo info = new DownloadInfo(intColumn(cursor, "_id"), stringColumn(cursor, "uri"),
				stringColumn(cursor, "hint"), stringColumn(cursor, "_data"), stringColumn(cursor, "mimetype"),
				intColumn(cursor, "visibility"), intColumn(cursor, "status"), numFailed, 0, numFailed,
				cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")), intColumn(cursor, "current_bytes"),
				intColumn(cursor, "total_bytes"), null, intColumn(cursor, "scaned") == 1);
		downloads.add(index, info);
		// A new entry starts only when the network is up, the caller allows another start, and
		// isReadyAt(now) holds. Control is checked in startIfAllowed.
		return startIfAllowed(info, cursor, networkAvailable && canStart && info.isReadyAt(now));
	}

	/**
	 * Copies every column of the row over the entry at index but keeps its active flag. That flag
	 * is what stops a second thread for an entry that is still running.
	 */
	boolean updateDownload(Cursor cursor, int index, boolean networkAvailable, boolean isRoaming,
			long now, boolean canStart) {
		DownloadInfo info = downloads.get(index);
		info.uri = stringColumn(cursor, "uri");
		info.hint = stringColumn(cursor, "hint");
		info.filePath = stringColumn(cursor, "_data");
		info.mimeType = stringColumn(cursor, "mimetype");
		info.visibility = intColumn(cursor, "visibility");
		info.status = intColumn(cursor, "status");
		info.numFailed = info.retryCount = intColumn(cursor, "numfailed");
		info.lastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
		info.currentBytes = intColumn(cursor, "current_bytes");
		info.totalBytes = intColumn(cursor, "total_bytes");
		info.scanned = intColumn(cursor, "scaned") == 1;
		// A paused or waiting download shows no progress of its own; a finished one keeps its own.
		if (!DownloadsContract.isStatusCompleted(info.status)
				&& !(DownloadsContract.isStatusQueued(info.status) && intColumn(cursor, "control") == 0)) {
			notifier.notificationManager.cancel(info.id);
		}
		// Unlike insertDownload, this uses canRetryAt(now) rather than isReadyAt(now), and it adds
		// !active.
		return startIfAllowed(info, cursor, networkAvailable && canStart && !info.active && info.canRetryAt(now));
	}

	/** Starts the download when it is due and its control is 0. */
	private boolean startIfAllowed(DownloadInfo info, Cursor cursor, boolean due) {
		// Control is read from the cursor's row, so a row paused since the last pass is not
		// started.
		if (!due || intColumn(cursor, "control") != 0) {
			return false;
		}
		info.active = true;
		// Memory and row both get 190 before the thread starts, so nextAction returns 0 for it and
		// later passes see it running.
		info.status = 190;
		ContentValues values = new ContentValues();
		values.put("status", 190);
		getContentResolver().update(ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, info.id), values, null, null);
		new DownloadThread(this, info).start();
		return true;
	}

	/** The provider that removed the row has removed its notification. */
	void deleteDownload(int index) {
		// Removing shifts every later entry down one index.
		downloads.remove(index);
	}

	boolean isActive(int index) {
		return downloads.get(index).active;
	}

	boolean shouldScanFile(int index) {
		DownloadInfo info = downloads.get(index);
		// DownloadThread itself writes scaned=1 with status 200, so such rows give false once they
		// are refreshed.
		return !info.scanned && DownloadsContract.isStatusSuccess(info.status);
	}

	/**
	 * 0 when the download runs or is due now, the milliseconds until its retry, or -1 when it
	 * waits for nothing: finished, or stopped by control=1.
	 */
	long nextAction(int index, long now) {
		DownloadInfo info = downloads.get(index);
		if (DownloadsContract.isStatusCompleted(info.status)) {
			return -1;
		}
		// A running entry, or any unfinished status other than 193, counts as due now.
		if (info.active || info.status != 193) {
			return 0;
		}
		if (info.numFailed == 0) {
			return -1;
		}
		// Example: status 193, numFailed 2 and a retry time of now+3000 gives 3000; a retry time
		// already past gives 0.
		long when = info.getRetryTime();
		return when <= now ? 0 : when - now;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column is missing.
	 */
	private static int intColumn(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	private static String stringColumn(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
