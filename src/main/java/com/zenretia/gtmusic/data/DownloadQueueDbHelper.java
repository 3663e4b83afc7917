/*
 * Opens the SQLite file vdq.db at schema version 1 in the provider's context, and leaves creating
 * and replacing the queue table to the owning DownloadQueueProvider through its createTable and
 * dropTable.
 */
package com.zenretia.gtmusic.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DownloadQueueDbHelper extends SQLiteOpenHelper {
	final DownloadQueueProvider provider;

	public DownloadQueueDbHelper(DownloadQueueProvider provider) {
		super(provider.getContext(), "vdq.db",
		/* factory */
		null, 1);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		provider.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		if (oldV != 1 || newV != 1) {
			// Drop old data and recreate the table.
			provider.dropTable(db);
			provider.createTable(db);
		}
	}

}
