/*
 * Binds song, artist and album strings from a history cursor into list rows. Each row's TextViews
 * are found once in newView and kept in a ChartItemViews tag for bindView. Column indexes are
 * cached from the cursor and reloaded whenever changeCursor installs a new one, which it also
 * stores as the activity's current cursor. The adapter owns a HistoryQueryHandler, which passes
 * finished queries back to the activity's swapCursor.
 */
package com.zenretia.gtmusic;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class HistoryCursorAdapter extends SimpleCursorAdapter {

	HistoryActivity activity;
	private int songColumn;
	private int artistColumn;
	private int albumColumn;
	private AsyncQueryHandler queryHandler;

	HistoryCursorAdapter(Context context, HistoryActivity a, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		activity = a;
		queryHandler = new HistoryQueryHandler(this, context.getContentResolver());
		loadColumnIndexes(c);
	}
	
	private void loadColumnIndexes(Cursor c) {
		// A null cursor leaves the previously cached indexes in place.
		if (c != null) {
			songColumn = c.getColumnIndex("song");
			artistColumn = c.getColumnIndex("artist");
			albumColumn = c.getColumnIndex("album");
		}
	}

	public void setActivity(HistoryActivity a) {
		activity = a;
	}

	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}
	
	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		View retval = super.newView(context, c, parent);
		ChartItemViews holder = new ChartItemViews();
		holder.titleView = (TextView) retval.findViewById(R.id.Song);
		holder.artistView = (TextView) retval.findViewById(R.id.Artist);
		holder.albumView = (TextView) retval.findViewById(R.id.Album);
		retval.setTag(holder);
		return retval;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {

		ChartItemViews holder = (ChartItemViews) view.getTag();

		String name = c.getString(songColumn);
		holder.titleView.setText(name);

		name = c.getString(artistColumn);
		holder.artistView.setText(name);

		name = c.getString(albumColumn);
		holder.albumView.setText(name);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Passing in the activity's current cursor again returns here, so the indexes are not
		// reloaded and the base class, which replaces and closes the old cursor, is not reached.
		if (cursor == activity.cursor) {
			return;
		}
		activity.cursor = cursor;

		loadColumnIndexes(cursor);

		super.changeCursor(cursor);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return activity.queryHistory(null);
	}
}
