/*
 * getWritableDatabase opens the file once and caches it, reopening only when the cached database
 * is closed. A file at version 0 counts as new and gets onCreate. Any other mismatch, older or
 * newer, goes to onUpgrade.
 */
package com.zenretia.gtmusic.util;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens, or creates, the SQLite file at an absolute path, so a database can live on the SD card.
 * A new file gets onCreate, a file of another version gets onUpgrade; both run in one transaction.
 */
public abstract class DatabaseHelper {
	private final String path;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public DatabaseHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
		this.path = path;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		// Creates missing parent folders. getParentFile is null for a bare file name, so path must
		// include a folder.
		new File(path).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, factory);
		int current = db.getVersion();
		if (current != version) {
			db.beginTransaction();
			try {
				if (current == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, current, version);
				}
				// Set inside the transaction, so a failing onCreate or onUpgrade leaves the old
				// version for the next open to try again.
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}

	/** The same database as getWritableDatabase: a file on the SD card opens read-write. */
	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}
}
