/*
 * Lists song, artist and album rows from the history provider, with no selection or sort order.
 * The cursor adapter survives configuration changes through onRetainNonConfigurationInstance.
 * onCreate either builds a new adapter and queries asynchronously, or reuses the retained adapter
 * and its cursor. A media-unmounted receiver is registered from onCreate until onDestroy, and
 * pending refresh messages are dropped on pause.
 */
package com.zenretia.gtmusic;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.zenretia.gtmusic.data.HistoryContract;
import com.zenretia.gtmusic.util.HeaderBar;

public class HistoryActivity extends ListActivity {

	/**
	 * Only these four columns are fetched, and both query paths use the same projection.
	 */
	private final static String[] PROJECTION = new String[] { "_id",
			"song", "artist", "album" };

	private boolean configChanging = false;

	HistoryCursorAdapter adapter = null;
	Cursor cursor = null;

	private HeaderBar titleBar = null;

	private BroadcastReceiver mediaReceiver = new HistoryReceiver(this);
	Handler refreshHandler = new HistoryHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.history);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, intentFilter);

		titleBar = new HeaderBar(this);
		titleBar.setTitle("History");
		titleBar.setBackClickListener(new HistoryFinishClickListener(this));

		// Non-null when a previous instance handed over its adapter during a configuration change.
		adapter = (HistoryCursorAdapter) getLastNonConfigurationInstance();

		if (adapter == null) {
			adapter = new HistoryCursorAdapter(this.getApplication(), this,
					R.layout.search_item, cursor, new String[] {}, new int[] {});

			this.setListAdapter(adapter);

			queryHistory(adapter.getQueryHandler());

		} else {
			adapter.setActivity(this);
			this.setListAdapter(adapter);
			cursor = adapter.getCursor();

			// With the retained cursor already in the field, swapCursor does not schedule a
			// refresh.
			if (cursor != null) {
				swapCursor(cursor);
			} else {
				queryHistory(adapter.getQueryHandler());
			}
		}

	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		configChanging = true;

		return adapter;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mediaReceiver);

		// Skipped during a configuration change, because the retained adapter still uses the
		// cursor.
		if (!configChanging) {
			Cursor c = adapter.getCursor();
			if (c != null) {
				c.close();
			}
		}

		this.setListAdapter(null);
		adapter = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Clears every pending refresh message before the activity pauses.
		refreshHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	void swapCursor(Cursor cursor) {
		adapter.changeCursor(cursor);

		// Tests the field, not the parameter, and posts message 0 to refreshHandler after 1000 ms.
		if (this.cursor == null) {
			refreshHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * With a handler, the query starts with token 0 and null is returned, with the rows delivered
	 * through the handler's callback. Otherwise the query runs on the calling thread and returns
	 * its cursor. It returns null if the resolver is missing or throws
	 * UnsupportedOperationException.
	 */
	Cursor queryHistory(AsyncQueryHandler handler) {
		Cursor cursor = null;
		if (handler != null) {
			handler.startQuery(0, null, HistoryContract.CONTENT_URI,
					PROJECTION, null, null, null);
		} else {
			ContentResolver cr;
			try {
				cr = getContentResolver();
				if (cr != null) {
					cursor = cr.query(HistoryContract.CONTENT_URI, PROJECTION,
							null, null, null);
				}
			} catch (UnsupportedOperationException e) {
			}
		}

		return cursor;
	}
}
