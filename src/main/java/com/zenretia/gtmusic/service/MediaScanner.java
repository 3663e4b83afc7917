/*
 * Connects to the platform media scanner for DownloadService and hands it finished download files.
 * Each connection triggers a fresh update pass through requestUpdate. scanDownload takes a
 * position in the service's download list and sends that file's path and MIME type to the scanner.
 * When a cursor row is given, it also flags that row as scanned in the downloads provider.
 */
package com.zenretia.gtmusic.service;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.IBinder;

import com.zenretia.gtmusic.data.DownloadsContract;

class MediaScanner extends MediaScannerConnection {
    final DownloadService service;

    public MediaScanner(DownloadService downloadService,
            Context context) {
        super(context, null);
        this.service = downloadService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.service.requestUpdate();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Scan a specific download and mark its row as scanned
     * @return true if scan has been initiated
     */
    public boolean scanDownload(final Cursor cursor, final int index) {
        // index is a position in the service's download list, not a download id.
        DownloadInfo fileInfo = this.service.downloads.get(index);
        // Locking on the scanner keeps a scan request and its provider update together against
        // other scanDownload calls.
        synchronized (this) {
            scanFile(fileInfo.filePath, fileInfo.mimeType);
            // DownloadUpdateThread passes null when the row has already left the provider, so
            // there is no row to mark.
            if (cursor != null) {
                ContentValues values = new ContentValues();
                values.put("scaned", Integer.valueOf(1));
                this.service.getContentResolver().update(
                        ContentUris.withAppendedId(
                                DownloadsContract.CONTENT_URI, 
                                cursor.getLong(
                                        cursor.getColumnIndexOrThrow(
                                        "_id"))),
                        values, null, null);
            }
        }
        // The result is always true, so callers that treat false as "retry later" never take that
        // path.
        return true;
    }
}
