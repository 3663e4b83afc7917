package com.zenretia.gtmusic;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Query handler that runs the downloads query on a background thread. Once the query is done, the resulting cursor is
 * handed to the activity to update the UI.
 */
class DownloadsQueryHandler extends AsyncQueryHandler
{
   public DownloadsQueryHandler(DownloadsCursorAdapter downloadsAdapter, ContentResolver resolver)
   {
      super(resolver);
      this.adapter = downloadsAdapter;
   }

   @Override
   protected void onQueryComplete(int token, Object cookie, Cursor cursor)
   {
      // The finished cursor goes to the activity's swapCursor, not directly to the adapter. Token
      // and cookie are ignored.
      adapter.activity.swapCursor(cursor);
   }

   final DownloadsCursorAdapter adapter;
}
