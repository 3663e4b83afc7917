/*
 * Receives finished asynchronous history queries and hands each resulting cursor to the adapter's
 * activity through swapCursor, ignoring token and cookie.
 */
package com.zenretia.gtmusic;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class HistoryQueryHandler extends AsyncQueryHandler {
    final HistoryCursorAdapter adapter;

    public HistoryQueryHandler(HistoryCursorAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    	adapter.activity.swapCursor(cursor);
    }
}
