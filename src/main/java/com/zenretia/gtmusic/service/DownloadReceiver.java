/*
 * Dispatches four broadcast actions. A wake-up starts the download service. Open and list read the
 * row named by the intent's URI and either view its file or show the download list. Move starts a
 * DownloadMoveTask. It then copies each finished download row into the downloaded table, deletes
 * it from downloads and posts a completion notification whose tap is sent back here as an open.
 */
package com.zenretia.gtmusic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zenretia.gtmusic.DownloadActivity;
import com.zenretia.gtmusic.R;
import com.zenretia.gtmusic.data.DownloadedContract;
import com.zenretia.gtmusic.data.DownloadsContract;
import com.zenretia.gtmusic.search.DownloadMoveTask;

import java.io.File;

/**
 * Receiver for the download wake-up, open, list and move broadcasts.
 */
public class DownloadReceiver extends BroadcastReceiver {
  /**
   * {@inheritDoc}
   */
  @Override
  public void onReceive(final Context context, final Intent intent) {
    // Every branch calls getAction() directly, so the intent must carry an action.
    if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_WAKEUP")) {
      context.startService(new Intent(context, DownloadService.class));
      
    } else if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN") ||
               intent.getAction().equals("muzilla.intent.action.DOWNLOAD_LIST")) { 
      ContentResolver resolver = context.getContentResolver();
      // All columns of the row named by the intent's data URI are fetched; a null cursor skips the
      // branch.
      Cursor cursor = resolver.query(intent.getData(), null, null, null, null);
      
      // we're only interested in one item, the one that was clicked. Since we
      //   already have the cursor for the URI, the only thing we need to do
      //   is launch the intent for displaying it in the appropriate viewer.
      if (cursor != null) {
        try {
          // Only the first row is used; an empty result does nothing but close the cursor.
          if (cursor.moveToFirst()) {
            if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN")) {
              // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the
              // column.
              int columnIndex = cursor.getColumnIndexOrThrow("_data");
              int typeIndex = cursor.getColumnIndexOrThrow("mimetype");

              String fileName = cursor.getString(columnIndex);
              cursor.getString(cursor.getColumnIndexOrThrow("title"));
              cursor.getString(cursor.getColumnIndexOrThrow("album"));
              cursor.getString(cursor.getColumnIndexOrThrow("artist"));
              cursor.getString(cursor.getColumnIndexOrThrow("lyric"));
              
              String type = cursor.getString(typeIndex);

              // A plain path such as /sdcard/a.mp3 parses with no scheme and is turned into a file
              // URI, while a value that already has a scheme is used as stored.
              Uri path = Uri.parse(fileName);
              // If there is no scheme, then it must be a file
              if (path.getScheme() == null) {
                  path = Uri.fromFile(new File(fileName));
              }
              Intent activityIntent = new Intent(Intent.ACTION_VIEW);
              activityIntent.setDataAndType(path, type);
              // A receiver's context is not an activity, so starting one from it needs NEW_TASK.
              activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              
              try {
                // If no app handles the MIME type, the exception is swallowed and nothing is
                // shown.
                context.startActivity(activityIntent);
              } catch (ActivityNotFoundException ex) {
                // no activity found to handle this MIME type
              }
            } else {
              // open the download list
              Intent downloadList = new Intent(Intent.ACTION_VIEW);
              // CLEAR_TOP brings an existing DownloadActivity forward instead of stacking another
              // one on top.
              downloadList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
              downloadList.setClassName(DownloadActivity.class.getPackage().getName(), DownloadActivity.class.getName());
              context.startActivity(downloadList);
            }
          } 
        } finally {
          cursor.close();
        }
      }

    } else if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_MOVE")) {

      // The task is handed the context before the copying below, and nothing here uses its result.
      new DownloadMoveTask(null).execute(context);

      NotificationManager notificationmanager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      ContentResolver cr = context.getContentResolver();
      
      // query the finished downloads, so we can move them
      Cursor cursor = cr.query(intent.getData(), null, "status=200", null, null);
      if (cursor != null) {
        try {
          // An empty cursor is already after its last row, so the loop body never runs.
          for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            // getColumnIndex returns -1 for a missing column, unlike the throwing variant used
            // below.
            String uri = cursor.getString(cursor.getColumnIndex("uri"));
            values.put("uri", uri);

            values.put("_data", cursor.getString(cursor.getColumnIndex("_data")));
            values.put("mimetype", cursor.getString(cursor.getColumnIndex("mimetype")));
            values.put("lastmod", Long.valueOf(cursor.getLong(cursor.getColumnIndex("lastmod"))));
            
            values.put("artist", cursor.getString(cursor.getColumnIndex("artist")));
            values.put("album", cursor.getString(cursor.getColumnIndex("album")));
            values.put("lyric", cursor.getString(cursor.getColumnIndex("lyric")));
            values.put("title", cursor.getString(cursor.getColumnIndex("title")));

            // Single quotes are doubled so the uri can sit inside the SQL literal; a uri a'b
            // becomes uri='a''b'.
            Cursor c = cr.query(DownloadedContract.CONTENT_URI, null, "uri='"+uri.replaceAll("'", "''")+"'", null, null);
            // Only a null lookup cursor stops the move; the lookup's rows are not inspected, so an
            // existing match does not block the insert.
            if (c!=null) {
                c.moveToFirst();
                c.close();
                // The insert comes before the delete, so a row leaves downloads only after its
                // copy is added; moved is the new row's URI that the tap later opens.
                Uri moved = cr.insert(DownloadedContract.CONTENT_URI, values);
                // The downloads row is deleted by its _id appended to the downloads content URI.
                cr.delete(
                    ContentUris.withAppendedId(
                        DownloadsContract.CONTENT_URI, 
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                    ), null, null
                );

                if (notificationmanager != null) {
                    Notification completenotification = new Notification();
                    completenotification.icon = android.R.drawable.stat_sys_download_done;
                    completenotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    String complete = context.getResources().getString(R.string.notification_download_complete);
                    cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    cursor.getString(cursor.getColumnIndexOrThrow("album"));
                    cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                    cursor.getString(cursor.getColumnIndexOrThrow("lyric"));
                    // It stays under the download's id until tapped, which opens the moved song.
                    Intent open = new Intent("muzilla.intent.action.DOWNLOAD_OPEN", moved);
                    // The explicit class routes the tap to this receiver, whose open branch then
                    // queries moved.
                    open.setClassName(context, DownloadReceiver.class.getName());
                    // Request code and flags are both 0, but the intents differ in their data,
                    // which Intent.filterEquals compares, so each notification keeps its own URI.
                    completenotification.setLatestEventInfo(context, title, complete, PendingIntent.getBroadcast(context, 0, open, 0));
                    notificationmanager.notify(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), completenotification);
                }  
            }
          }
        } finally {
          cursor.close();
        }
      }
      
    }
  }
}
