/*
 * Binds rows of downloaded songs to list items that show title, artist, album and a formatted
 * length. The adapter shares its cursor with MyDownloadsActivity through activity.cursor, and
 * changeCursor updates that field and the cached column indices before handing the cursor to the
 * superclass. Its DownloadsQueryHandler is exposed through getQueryHandler so reloads can run
 * asynchronously. newView caches each row's TextViews in a DownloadItemViews tag, and bindView
 * reads them back. Lengths come from the static MyDownloadsActivity.downloads list, whose entries
 * map a downloads_id to a duration in seconds.
 */
package com.zenretia.gtmusic;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/** Adapter to bind custom data into our custom list view layout. */
class DownloadsCursorAdapter extends SimpleCursorAdapter
{
   /**
    * Creates the adapter together with the query handler used to reload the
    * list of downloaded songs.
    *
    * @param context
    * @param activity
    */
   DownloadsCursorAdapter(Context context, MyDownloadsActivity activity, int layout, Cursor c, String[] from, int[] to)
   {
      super(context, layout, c, from, to);

      this.activity = activity;
      // The handler keeps this adapter so that a finished query can reach the activity through the
      // adapter's activity field.
      queryHandler = new DownloadsQueryHandler(this, context.getContentResolver());
      // Cache the column indices of the initial cursor.
      updateColumnIndices(c);
   }

   @Override
   public void changeCursor(Cursor cursor)
   {
      // A cursor is adopted only if it differs from the activity's current one. The activity field
      // is set first so both sides refer to the same cursor.
      if (cursor != activity.cursor) {
         activity.cursor = cursor;
         updateColumnIndices(cursor);
         super.changeCursor(cursor);
      }
   }

   @Override
   public Cursor runQueryOnBackgroundThread(CharSequence constraint)
   {
      // queryDownloads(null) returns a cursor directly, the same form DownloadsLoadTask uses. As a
      // result, any filter constraint yields the full downloads list.
      return activity.queryDownloads(null);
   }

   /**
    * Looks up the columns by their MediaStore names. A null cursor leaves the previous indices in
    * place, and a missing column yields -1 from getColumnIndex.
    */
   private void updateColumnIndices(Cursor cursor)
   {
      if (cursor != null) {
         titleColumn = cursor.getColumnIndex(AudioColumns.TITLE);
         artistColumn = cursor.getColumnIndex(AudioColumns.ARTIST);
         albumColumn = cursor.getColumnIndex(AudioColumns.ALBUM);
      }
   }

   /**
    * Rebinds the adapter to another activity instance, which changeCursor and the query handler
    * then use.
    */
   public void setActivity(MyDownloadsActivity mda)
   {
      this.activity = mda;
   }

   public AsyncQueryHandler getQueryHandler()
   {
      return queryHandler;
   }

   @Override
   public View newView(Context context, Cursor c, ViewGroup parent)
   {
      // Inflates the row through the superclass, then caches its views in the tag so that bindView
      // avoids repeated findViewById lookups.
      View v = super.newView(context, c, parent);
      DownloadItemViews views = new DownloadItemViews();
      views.titleView = (TextView) v.findViewById(R.id.tv_song_name);
      views.artistView = (TextView) v.findViewById(R.id.tv_artist_name);
      views.albumView = (TextView) v.findViewById(R.id.tv_album_name);
      views.lengthView = (TextView) v.findViewById(R.id.tv_length);
      v.setTag(views);
      return v;
   }

   @Override
   public void bindView(View view, Context context, Cursor cursor)
   {
      DownloadItemViews views = (DownloadItemViews) view.getTag();

      // Uses the indices cached by updateColumnIndices, so they must belong to the cursor being
      // bound.
      views.titleView.setText(cursor.getString(titleColumn));
      views.artistView.setText(cursor.getString(artistColumn));
      views.albumView.setText(cursor.getString(albumColumn));

      // The row's duration is found by matching downloads_id against its _id. Without a match,
      // lengthView stays empty.
      views.lengthView.setText("");
      if(MyDownloadsActivity.downloads.size() > 0){

         // Scans every entry instead of stopping at the first match. If several entries share this
         // _id, the last one's duration is shown.
         for(int i=0;i<MyDownloadsActivity.downloads.size();i++){

            HashMap<String, String> hm = (HashMap<String, String>) MyDownloadsActivity.downloads.get(i);

            // Both ids are compared as ints. A missing or non-numeric downloads_id makes parseInt
            // throw out of bindView.
            if(Integer.parseInt(hm.get("downloads_id"))==cursor.getInt(cursor.getColumnIndex("_id"))){

               int duration = Integer.parseInt(hm.get("duration"));
               // Durations under 3600 seconds pick the short format string, and longer ones pick
               // the long format string.
               String durationformat =MyDownloadsActivity.activityContext.getString(
                                             (duration < 3600) ? R.string.durationformatshort : R.string.durationformatlong);
               // Clears the shared builder so the formatter's output holds only this row's text.
               formatBuilder.setLength(0);
               // All five values are filled in, and the chosen format string picks the ones it
               // needs. For 3725 seconds the values are hours 1, total minutes 62, minutes within
               // the hour 2, total seconds 3725 and seconds within the minute 5.
               formatArgs[0] = duration/3600;
               formatArgs[1] = duration/60;
               formatArgs[2] = duration/60%60;
               formatArgs[3] = duration;
               formatArgs[4] = duration%60;
               views.lengthView.setText(formatter.format(durationformat, formatArgs).toString());
            }
         }
      }
   }

   /**
    * Package-visible so that DownloadsQueryHandler can reach the activity when a query completes.
    */
   MyDownloadsActivity activity;
   private AsyncQueryHandler queryHandler;
   private int titleColumn;
   private int artistColumn;
   private int albumColumn;

   // Formatting options
   private static StringBuilder formatBuilder = new StringBuilder();
   /**
    * The builder, formatter and argument array are static, so they are shared by every adapter
    * instance and every row, and formatting calls must not overlap.
    */
   private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
   private static final Object[] formatArgs = new Object[5];
}
