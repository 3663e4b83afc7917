/*
 * Opens the database at DownloadedProvider.dbPath at schema version 1 and leaves table setup to
 * the owning DownloadedProvider. An upgrade involving any version other than 1 drops and rebuilds
 * the table, which discards stored rows.
 */
package com.zenretia.gtmusic.data;

import android.database.sqlite.SQLiteDatabase;

import com.zenretia.gtmusic.util.DatabaseHelper;

final class DownloadedDbHelper extends DatabaseHelper {
	final DownloadedProvider provider;

	public DownloadedDbHelper(DownloadedProvider provider) {
		super(DownloadedProvider.dbPath, 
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
