/*
 * Hands the cursor from an asynchronous downloads query to the adapter's current activity through
 * swapCursor. Token and cookie are ignored, so every query started on this handler ends the same
 * way.
 */
package com.zenretia.gtmusic;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class DownloadQueryHandler extends AsyncQueryHandler {

    final DownloadCursorAdapter adapter;

    public DownloadQueryHandler(DownloadCursorAdapter adapter, ContentResolver cr) {
        super(cr);
        this.adapter = adapter;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        adapter.activity.swapCursor(cursor);
    }

}
