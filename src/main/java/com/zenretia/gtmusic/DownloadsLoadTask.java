/*
 * Fills the static MyDownloadsActivity.downloads list in the background by pairing each downloads
 * row with its MediaStore audio entry. For every downloads row, it looks up music with the same
 * file path. When a match exists, it records the downloads _id, the media _id and the duration in
 * seconds, all as strings. DownloadsCursorAdapter later reads these entries to show each row's
 * length.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import java.util.HashMap;

class DownloadsLoadTask extends AsyncTask<Void, Void, Void>
{
   DownloadsLoadTask(MyDownloadsActivity downloadsActivity)
   {
      this.downloadsActivity = downloadsActivity;
   }

   /**
    * The system calls this to perform work in a worker thread and delivers it
    * the parameters given to AsyncTask.execute()
    */
   protected Void doInBackground(Void... unused)
   {
      // A null handler makes queryDownloads return the cursor directly instead of going through
      // the async handler.
      Cursor downloadsCursor = downloadsActivity.queryDownloads(null);

      if (downloadsCursor != null) {
         // On an empty cursor, isAfterLast is true right after moveToFirst, so the loop body never
         // runs.
         downloadsCursor.moveToFirst();
         while (!downloadsCursor.isAfterLast()) {
            // sqlEscapeString quotes the path, so a path that contains an apostrophe still forms a
            // valid condition appended to the fixed filter.
            String whereClause =
                  " AND " + MediaStore.Audio.Media.DATA + "="
                  + DatabaseUtils.sqlEscapeString(downloadsCursor.getString(downloadsCursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
            // Matches music with a non-empty title whose DATA equals this download's path. Only
            // the first match is used.
            Cursor cursor =
                  ((Activity) MyDownloadsActivity.activityContext).managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                                                MyDownloadsActivity.projection,
                                                                                "title != '' AND is_music=1"
                                                                                      + whereClause, null, null);

            if (cursor != null && cursor.getCount() > 0) {
               cursor.moveToFirst();
               long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
               // DURATION is in milliseconds, and integer division drops the remainder, so 215999
               // becomes 215 seconds.
               int duration = cursor.getInt(cursor.getColumnIndex(AudioColumns.DURATION)) / 1000;
               HashMap<String, String> hm = new HashMap<String, String>();
               hm.put("downloads_id",
                      String.valueOf(downloadsCursor.getInt(downloadsCursor.getColumnIndex("_id"))));
               hm.put("media_id", String.valueOf(id));
               hm.put("duration", String.valueOf(duration));
               // The list is static on MyDownloadsActivity, which is where
               // DownloadsCursorAdapter.bindView reads it.
               MyDownloadsActivity.downloads.add(hm);
            }
            downloadsCursor.moveToNext();
         }
      }

      return null;
   }

   final MyDownloadsActivity downloadsActivity;
}
