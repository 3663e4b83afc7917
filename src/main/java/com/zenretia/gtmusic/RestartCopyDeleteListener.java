/*
 * Handles a two-item dialog for the download at activity.selectedId. Choice 0 deletes any file at
 * the row's _data path, then replaces the row with a new one that copies uri, hint, mimetype,
 * title, artist and album and sets control to 0. Choice 1 deletes the file and the row outright.
 * Because the restart inserts a new row instead of updating the old one, columns that are not
 * copied, such as status, byte counts and _data, are not carried over.
 */
package com.zenretia.gtmusic;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.zenretia.gtmusic.data.DownloadsContract;
import com.zenretia.gtmusic.util.Logger;

import java.io.File;

class RestartCopyDeleteListener implements DialogInterface.OnClickListener {
    final DownloadActivity activity;

    RestartCopyDeleteListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Cursor cursor = null;
        switch (which) {
            case 0:
                // Restart Download
                cursor = activity.getContentResolver().query(
                        Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId), null,
                        null, null, null);
                // Nothing happens when the query returns no row, since the restart takes every
                // copied value from that row.
                if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                    // An exception from any step is logged and the remaining steps are skipped, so
                    // a failure between the delete and the insert leaves neither the old row nor a
                    // new one.
                    try {
                        String fileName = cursor.getString(cursor
                                .getColumnIndex("_data"));
                        if (fileName != null) {
                            File file = new File(fileName);
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }

                        // Every value is read from the cursor before the old row is deleted below.
                        ContentValues values = new ContentValues();
                        values.put("uri", cursor.getString(cursor
                                .getColumnIndex("uri")));
                        values.put("hint", cursor.getString(cursor
                                .getColumnIndex("hint")));
                        values.put("mimetype", cursor.getString(cursor
                                .getColumnIndex("mimetype")));
                        // Control 0 is the same value that RestartDownloadListener writes to
                        // resume a row in place.
                        values.put("control", 0);
                        values.put("title", cursor.getString(cursor
                                .getColumnIndex("title")));
                        values.put("artist", cursor.getString(cursor
                                .getColumnIndex("artist")));
                        values.put("album", cursor.getString(cursor
                                .getColumnIndex("album")));

                        // The delete runs before the insert, so the old and new rows never exist
                        // at the same time.
                        activity.getContentResolver().delete(
                                Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId),
                                null, null);
                        activity.getContentResolver().insert(DownloadsContract.CONTENT_URI, values);
                    } catch (Exception e) {
                        Logger.logError("gtmusicplayer", e.toString());
                    } finally {
                        // On the row path the cursor is closed here; the isClosed check below then
                        // skips a second close and only closes a cursor that had no row.
                        cursor.close();
                    }

                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                break;
            // The same file-and-row removal as choice 1 of CancelDownloadListener, but without
            // setting control to 1 first.
            case 1:
                // Just Cancel
                cursor = activity.getContentResolver().query(
                        Uri.parse(DownloadsContract.CONTENT_URI + "/" + activity.selectedId), null,
                        null, null, null);
                // If no row is returned, neither the file nor the row is touched.
                if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                    String fileName = cursor.getString(cursor
                            .getColumnIndex("_data"));
                    if (fileName != null) {
                        File file = new File(fileName);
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
