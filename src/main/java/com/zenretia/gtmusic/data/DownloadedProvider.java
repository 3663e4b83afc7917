/*
 * Exposes a SQLite table named mdd through content URIs, in the same shape as the queue provider:
 * code 1 for …/mdd and code 2 for …/mdd/<id>. Insert accepts only the table URI, and query filters
 * row URIs by _id. Update and delete build their where clause from the caller's selection plus the
 * id. Every write calls notifyChange on the URI it was given, and no service or notification is
 * touched. Database failures are caught and returned as null or zero, while createTable and
 * dropTable hold the table's schema.
 */
package com.zenretia.gtmusic.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.zenretia.gtmusic.util.AppConfig;
import com.zenretia.gtmusic.util.DatabaseHelper;
import com.zenretia.gtmusic.util.Logger;

public class DownloadedProvider extends ContentProvider {

	/**
	 * Left null if the helper constructor throws; onCreate then returns false, and every data call
	 * fails inside its try block.
	 */
	private DatabaseHelper dbHelper = null;
	
	static final String dbPath;
	static {
		// Built once at class load. The AppConfig directory is joined to mdd.db with no separator
		// added, so a directory of /x/db/ gives /x/db/mdd.db.
		StringBuffer sb = new StringBuffer(AppConfig.getDatabaseDirectory());
		sb.append("mdd.db");
		dbPath = sb.toString();
	}
	
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 is the whole table and code 2 one row; # accepts digits only.
		uriMatcher.addURI("com.zenretia.gtmusic.mdd", "mdd", 1);
		uriMatcher.addURI("com.zenretia.gtmusic.mdd", "mdd/#", 2);
	}
	
	@Override
	public boolean onCreate() {

		boolean success = false;
		try { 
			dbHelper = new DownloadedDbHelper(this);
			success = true;
		}
		catch (Exception e) {}
		
		return success;
	}
	
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "nd.android.cursor.dir/vnd.com.yim7.gtmusic.mdd";
			
		case 2:
			return "vnd.android.cursor.item/vnd.com.yim7.gtmusic.mdd";
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri result = null;
		
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			// Only code 1 passes. A row URI or an unknown URI throws, and the catch turns that
			// into a null result.
			switch (uriMatcher.match(uri)) {
			case 1:
				break;
			default:
				Logger.logDebug("examplemusicplayer", "calling insert on an unknown/invalid URI: " + uri);
				throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
			}

			
			// mimetype, _data and uri are NOT NULL, so values missing any of them make insert
			// return -1 instead of throwing.
			long rowID = db.insert("mdd", null, values);
			
			if (rowID != -1) {
				// The result is DownloadedContract.CONTENT_URI plus the new id, for example
				// CONTENT_URI/4.
				result = Uri.parse(DownloadedContract.CONTENT_URI + "/" + rowID);
	
				getContext().getContentResolver().notifyChange(uri, null);
			} else {
				Logger.logDebug("examplemusicplayer", "couldn't insert into CommentListCache database");
			}
	
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	
			switch (uriMatcher.match(uri)) {
			case 1:
				qb.setTables("mdd");
				break;
	
			case 2:
				qb.setTables("mdd");
				// The second path segment becomes _id=<id>, which the builder ANDs with any caller
				// selection.
				qb.appendWhere("_id=");
				qb.appendWhere(uri.getPathSegments().get(1));
				break;
	
			default:
				Logger.logVerbose("examplemusicplayer", "querying unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			if (c != null) {
				// The wrapper is what gets registered for change notifications on the queried URI.
				c = new CursorWrapper(c);
			}
	
			if (c != null) {
				c.setNotificationUri(getContext().getContentResolver(), uri);
			} else {
				Logger.logVerbose("examplemusicplayer", "query failed in Downloaded database");
			}
		}
		
		catch (Exception e) {
			// Unknown URIs also end up here, so callers see null, never the
			// IllegalArgumentException.
			e.printStackTrace();
			c = null;
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int match = uriMatcher.match(uri);
			switch (match) {
			case 1:
			case 2:
				String myWhere;
				// For example, title=? on mdd/3 gives ( title=? ) AND  ( _id = 3 ). A row URI
				// without a selection keeps only the id clause.
				if (selection != null) {
					if (match == 1) {
						myWhere = "( " + selection + " )";
					} else {
						myWhere = "( " + selection + " ) AND ";
					}
				} else {
					myWhere = "";
				}
				if (match == 2) {
					// An id of more digits than a long holds makes parseLong throw, and the method
					// returns 0.
					myWhere += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
				}
				// An empty values set reports 0 without touching the database, but notifyChange
				// still runs.
				count = values.size() > 0 ? db.update("mdd", values, myWhere, selectionArgs) : 0;
	
				getContext().getContentResolver().notifyChange(uri, null);
				break;
	
			default:
				Logger.logDebug("examplemusicplayer", "updating unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot update URI: " + uri);
			}
		}
		
		catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int match = uriMatcher.match(uri);
			
			switch (match) {
			case 1:
			case 2:
				String myWhere;
				if (selection != null) {
					if (match == 1) {
						myWhere = "( " + selection + " )";
					} else {
						myWhere = "( " + selection + " ) AND ";
					}
				} else {
					myWhere = "";
				}
				if (match == 2) {
					myWhere += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
				}
				
				// Returns the number of removed rows, and the change is announced even when it is
				// 0.
				count = db.delete("mdd", myWhere, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
	
			default:
				Logger.logDebug("examplemusicplayer", "deleting unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot delete URI: " + uri);
			}
		}
		
		catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;

	}
	
	final void createTable(SQLiteDatabase db) {
		try {
			// There is no IF NOT EXISTS, so a second run on the same database throws, which is
			// logged and rethrown.
			db.execSQL("CREATE TABLE mdd(" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"mimetype TEXT not null, " +
					"_data TEXT not null, " +
					"uri TEXT not null, " +
					"lastmod BIGINT, " +
					"artist TEXT, " +
					"title TEXT, " +
					"pic TEXT, " +
					"lyric TEXT, " +
					"album TEXT" +
			");");
		} catch (SQLException ex) {
			Logger.logError("examplemusicplayer", "couldn't create table in downloads database");
			throw ex;
		}
	}
	
	final void dropTable(SQLiteDatabase db) {
		try {
			// IF EXISTS makes this a no-op when mdd is absent.
			db.execSQL("DROP TABLE IF EXISTS mdd");
		} catch (SQLException ex) {
			Logger.logError("examplemusicplayer", "couldn't drop table in downloads database");
			throw ex;
		}
	}	
}
