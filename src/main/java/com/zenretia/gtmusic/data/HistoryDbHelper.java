/*
 * Opens the database at HistoryProvider.DATABASE_NAME at schema version 1. HistoryProvider builds
 * the history table on first creation, and an upgrade involving any version other than 1 drops the
 * table and rebuilds it empty.
 */
package com.zenretia.gtmusic.data;

import android.database.sqlite.SQLiteDatabase;

import com.zenretia.gtmusic.util.DatabaseHelper;

final class HistoryDbHelper extends DatabaseHelper {
	final HistoryProvider provider;

	public HistoryDbHelper(HistoryProvider provider) {
		super(HistoryProvider.DATABASE_NAME,
		/* factory */
		null, 
		1);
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
