package com.zenretia.gtmusic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zenretia.gtmusic.data.DownloadsContract;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is used to update the notification bar for downloads
 *
 * It will display active downloads (downloads that have started but have not finished yet) as well
 * as finished downloads that have not been shown yet.
 */
public class DownloadNotifier {
    // Context from the calling service
    Context context;

    // Manages the updating of the notification bar
    public NotificationManager notificationManager;

    // All the downloads that have started but are not finished
    HashMap entries;

    /**
     * Constructor
     * Takes the service that is creating this as a parameter
     */
    DownloadNotifier(Context cntxt) {
        context = cntxt;

        // Get the notification manager so we can update the notification bar
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create a new HashMap of the future entries
        entries = new HashMap();
    }

    /**
     * Updates the notification bar
     */
    public void refresh() {
        // Both passes use the download id as the notification id. So a finished download's
        // notification replaces its progress notification.
        showProgressNotifications();
        showCompletedNotifications();
    }

    /**
     * Update all the in-progress notifications
     */
    private void showProgressNotifications() {
        ContentResolver cr = context.getContentResolver();
        // Only rows with status 191 or 190 and control 0 count as in progress. They come ordered
        // by id.
        Cursor cursor = cr.query(DownloadsContract.CONTENT_URI, new String[] {"_id", "title", "artist", "current_bytes", "total_bytes"},
                "((status=191) OR (status=190))AND(control=0)", null, "_id");

        // entries is cleared on each pass, so it holds only the rows of this query.
        if (cursor != null) {
            // Clear all the entries
            entries.clear();

            // Go through all the matching downloads in the database
            cursor.moveToFirst();
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
            // runs.
            while (cursor.isAfterLast() == false) {
                int dlid = cursor.getInt(0);
                // Column indexes follow the projection: 0 _id, 1 title, 2 artist, 3 current_bytes,
                // 4 total_bytes.
                int total = cursor.getInt(4);
                int current = cursor.getInt(3);
                String title = cursor.getString(1);
                if (title == null || title.length() == 0)
                    title = "Unknown";

                // Check to see if we already have an entry in the associative array
                if (entries.containsKey(dlid)) {
                    DownloadEntry de = (DownloadEntry)entries.get( Integer.toString(dlid) );
                    de.update(title, current, total);
                } else {
                    DownloadEntry de = new DownloadEntry();
                    de.id = dlid;
                    de.description = cursor.getString(2);
                    // Column 2 is the artist, and it is shown as the notification description.
                    de.update(title, current, total);
                    entries.put(Integer.toString(dlid), de);
                }

                cursor.moveToNext();
            }

            cursor.close();

            // Go through all the entries and update the notification bar
            for (Iterator i = entries.values().iterator(); i.hasNext(); ) {
                DownloadEntry de = (DownloadEntry)i.next();

                // Create a new notification
                Notification note = new Notification();
                note.icon = android.R.drawable.stat_sys_download;
                // Ongoing, so the user can't dismiss it while the download runs.
                note.flags |= Notification.FLAG_ONGOING_EVENT;
                // The id is used as the timestamp, so it stays the same on every refresh.
                note.when = de.id;

                // Find the layout used for the notification bar and populate it with info
                RemoteViews contentView = new RemoteViews(context.getPackageName(), com.zenretia.gtmusic.R.layout.notify_downloading);
                contentView.setTextViewText(com.zenretia.gtmusic.R.id.description, de.description);
                contentView.setTextViewText(com.zenretia.gtmusic.R.id.title, de.title);
                // A total of -1 switches the bar to indeterminate mode.
                contentView.setProgressBar(com.zenretia.gtmusic.R.id.progress_bar, de.totalBytes, de.currentBytes, de.totalBytes == -1);
                contentView.setTextViewText(com.zenretia.gtmusic.R.id.progress_text, percentText(de.totalBytes, de.currentBytes));
                contentView.setImageViewResource(com.zenretia.gtmusic.R.id.appIcon, android.R.drawable.stat_sys_download);
                note.contentView = contentView;

                // Make an Intent for a broadcast receiver
                Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
                intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
                intent.setData(Uri.parse(DownloadsContract.CONTENT_URI + "/" + de.id));
                // Request code 0 is shared, but each PendingIntent stays distinct because the data
                // URI takes part in Intent matching.
                note.contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

                // Notifying with an existing id replaces that download's previous notification.
                notificationManager.notify(de.id, note);
            }
        }
    }

    /**
     * This updates the finished notifications
     */
    private void showCompletedNotifications() {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(DownloadsContract.CONTENT_URI, new String[] {"_id", "title", "current_bytes", "total_bytes", "status", "_data", "lastmod"},
                "(status >= '200')AND(visibility<>1)", null, "_id");

        // A null cursor posts nothing.
        if (cursor == null) {
            return;
        }

        // Go trough all the matching downloads in the database that are finished
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            Notification note = new Notification();
            // Auto-cancel, so tapping the notification also dismisses it.
            note.flags |= Notification.FLAG_AUTO_CANCEL;
            String dlName = cursor.getString(1);
            if (dlName == null || dlName.length() == 0)
                dlName = "Unknown";

            Uri content = Uri.parse(DownloadsContract.CONTENT_URI + "/" + cursor.getInt(0));

            String localizedString;
            // Image based on success/failure, string based on success/failure
            Intent intent;
            if (DownloadsContract.isStatusError(cursor.getInt(4))) {
                note.icon = android.R.drawable.stat_notify_error;
                // Get the string from the context so we can localize to the phone's language
                localizedString = context.getResources().getString(com.zenretia.gtmusic.R.string.notification_download_failed);

                intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                note.icon = android.R.drawable.stat_sys_download_done;
                localizedString = context.getResources().getString(com.zenretia.gtmusic.R.string.notification_download_complete);
                intent = new Intent("muzilla.intent.action.DOWNLOAD_OPEN");
            }

            intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
            intent.setData(content);

            note.setLatestEventInfo(context, dlName,
                    localizedString, PendingIntent.getBroadcast(context, 0, intent, 0));
            // Column 6, lastmod, is used as the notification time.
            note.when = cursor.getLong(6);

            notificationManager.notify(cursor.getInt(0), note);

            // Mark the notification as seen so we don't duplicate notifications
            ContentValues values = new ContentValues();
            values.put("visibility", Integer.valueOf(1));
            // Visibility 1 also keeps the row out of this query next time, and makes DownloadInfo
            // treat it as not ready.
            cr.update(intent.getData(), values, "_id==" + cursor.getInt(0), null);

            cursor.moveToNext();
        }

        // Don't forget to close the cursor
        cursor.close();
    }

    /**
     * Helper function to build the percentage string.
     */
    private String percentText(long max, long cur) {
        // The percent is truncated to an integer: 1500 of 4000 bytes gives "37%". A total of zero
        // or less gives an empty string. Long arithmetic keeps 100 * cur from overflowing.
        String digit;
        if (max <= 0) {
            digit = "";
        } else {
            digit = 100 * cur / max + "%";
        }
        return digit;
    }
}
