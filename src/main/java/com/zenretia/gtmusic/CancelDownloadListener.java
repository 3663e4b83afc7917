/*
 * Handles the two-item dialog for the download at activity.selectedId. Choice 0 only writes
 * control=1 to that download's row. Choice 1 also deletes the file named in the row's _data
 * column, then deletes the row itself. Each choice builds the row URI from the contract's content
 * URI plus selectedId, so selectedId must be set before the dialog is clicked.
 */
package com.zenretia.gtmusic;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.zenretia.gtmusic.data.DownloadsContract;

import java.io.File;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    final DownloadActivity activity;

    CancelDownloadListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // The partial file and the row are kept; RestartDownloadListener later writes control
            // back to 0 on this same row.
            case 0:
                ContentValues values = new ContentValues();
                values.put("control", 1);
                activity.getContentResolver().update(
                        Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId), values,
                        null, null);
                break;
            // Repeats the control=1 update, then reads the row to find its file before removing
            // both.
            case 1:
                values = new ContentValues();
                values.put("control", 1);
                activity.getContentResolver().update(
                        Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId), values,
                        null, null);
                Cursor cursor = activity.getContentResolver().query(
                        Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId), null,
                        null, null, null);
                // The file and the row are removed only when the query returns a row; with a null
                // or empty cursor the control=1 update above still stands.
                if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                    String fileName = cursor.getString(cursor
                            .getColumnIndex("_data"));
                    if (fileName != null) {
                        File file = new File(fileName);
                        // The isFile check leaves alone a path that names a directory, and the row
                        // below is deleted in either case.
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                    }
                    activity.getContentResolver().delete(
                            Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId), null,
                            null);
                }
                // This close sits outside the row check, so an empty cursor is closed too.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                break;
            default:
                break;
        }
    }
}
