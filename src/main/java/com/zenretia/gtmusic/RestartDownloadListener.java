/*
 * Handles a two-item dialog for the download at activity.selectedId. Choice 0 writes control=0 to
 * that row, replacing the 1 that CancelDownloadListener sets. Choice 1 deletes the file named by
 * the row's _data column and then the row. Unlike RestartCopyDeleteListener, resuming keeps the
 * same row and every other column on it.
 */
package com.zenretia.gtmusic;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.zenretia.gtmusic.data.DownloadsContract;

import java.io.File;

class RestartDownloadListener implements DialogInterface.OnClickListener {
    final DownloadActivity activity;

    RestartDownloadListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // Only control changes here; status, the byte counts and the partial file are left
                // as they are.
                ContentValues values = new ContentValues();
                values.put("control", 0);
                activity.getContentResolver().update(
                        Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId), values,
                        null, null);
                break;
            case 1:
                // Delete command
                Cursor cursor = activity.getContentResolver().query(
                        Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId), null,
                        null, null, null);
                if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                    String fileName = cursor.getString(cursor
                            .getColumnIndex("_data"));
                    if (fileName != null) {
                        File file = new File(fileName);
                        // A path that names a directory or nothing at all is skipped, and the row
                        // is removed either way.
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                    }
                    activity.getContentResolver().delete(
                            Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId), null,
                            null);
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                break;
            default:
                break;
        }
    }

}
