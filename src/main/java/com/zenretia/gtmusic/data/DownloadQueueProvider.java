/*
 * Exposes a SQLite table named mdq through content URIs: the whole table as code 1 (…/mdq) and a
 * single row as code 2 (…/mdq/<id>). Query, insert, update and delete each resolve the URI code,
 * work on the helper's database, and then call notifyChange on the URI they were given, so cursors
 * registered with setNotificationUri are refreshed. A valid insert, or an update whose values
 * carry a control column, starts DownloadService. Deleting one row also cancels the notification
 * whose id equals that row id. The data methods catch every exception and report null or zero, but
 * getType throws for unknown URIs.
 */
package com.zenretia.gtmusic.data;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.zenretia.gtmusic.service.DownloadService;
import com.zenretia.gtmusic.util.Logger;

public class DownloadQueueProvider extends ContentProvider {

	/**
	 * Set in onCreate and left null if the helper constructor throws; every data method then fails
	 * inside its try block and returns null or zero.
	 */
	private SQLiteOpenHelper dbHelper = null;
	private static final UriMatcher uriMatcher;
	
	static {
		// The # pattern matches digits only, so a path such as mdq/abc gets NO_MATCH (-1) and
		// falls to the default branches.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.zenretia.gtmusic.mdq", "mdq", 1);
		uriMatcher.addURI("com.zenretia.gtmusic.mdq", "mdq/#", 2);
	}
	
	@Override
	public boolean onCreate() {

		try {
			dbHelper = new DownloadQueueDbHelper(this);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Returning false tells the platform that the provider failed to load.
			return false;
		}
		
		return true;
	}
	
	@Override
	public String getType(Uri uri) {
		// Code 1 returns the directory type and code 2 the single-item type; any other URI throws
		// instead of returning null.
		switch (uriMatcher.match(uri)) {
		case 1:
			return "nd.android.cursor.dir/vnd.com.yim7.gtmusic.mdq";
							
		case 2:
			return "vnd.android.cursor.item/vnd.com.yim7.gtmusic.mdq";
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/**
	 * creates the table that will hold the downloads data for our content provider
	 *
	 * @param db is the database where the table will be created
	 */
	final void createTable(SQLiteDatabase db) {
		try {
			// There is no IF NOT EXISTS, so running this on a database that already holds mdq
			// throws SQLException, which is logged and then rethrown to the caller.
			db.execSQL("CREATE TABLE mdq(" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"uri TEXT, method INTEGER, hint TEXT, " +
					"_data TEXT, mimetype TEXT, " +
					"visibility INTEGER, control INTEGER, " +
					"status INTEGER, numfailed INTEGER, lastmod BIGINT, " +
					"total_bytes INTEGER, current_bytes INTEGER, " +
					"etag TEXT, title TEXT, album TEXT, artist TEXT, " +
					"lyric TEXT, scaned BOOLEAN" +
			");");
		} catch (SQLException ex) {
			Logger.logError("examplemusicplayer", "couldn't create table in downloads database");
			throw ex;
		}
	}
	
	/**
	 * Drops the table that holds the downloads data for our content provider
	 *
	 * @param db is the database where the table will be dropped
	 */
	final void dropTable(SQLiteDatabase db) {
		try {
			// IF EXISTS makes this a no-op on a database without an mdq table.
			db.execSQL("DROP TABLE IF EXISTS mdq");
		} catch (SQLException ex) {
			Logger.logError("examplemusicplayer", "couldn't drop table in downloads database");
			throw ex;
		}
	}
	
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri result = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// Only the table URI accepts inserts. A row URI throws here, before the service starts
			// or anything is written, and the catch below turns that into a null result.
			if (uriMatcher.match(uri) != 1) {
				Logger.logDebug("examplemusicplayer", "calling insert on an unknown/invalid URI: " + uri);
				throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
			}

			Context context = getContext();

			// The service is started on every valid insert before the write, and a second time
			// after a successful write.
			Intent intent = new Intent(context, DownloadService.class);
			context.startService(intent);
			
			// db.insert returns the new row id, or -1 when the write fails without throwing.
			long rowID = db.insert("mdq", null, values);
	
			if (rowID != -1) {
				intent = new Intent(context, DownloadService.class);
				context.startService(intent);
	
				// The result is DownloadsContract.CONTENT_URI with the id appended, so row 7 gives
				// CONTENT_URI/7. notifyChange below goes to the caller's URI, not to this one.
				result = Uri.parse(DownloadsContract.CONTENT_URI + "/" + rowID);
	
				context.getContentResolver().notifyChange(uri, null);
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
				qb.setTables("mdq");
				break;
	
			case 2:
				qb.setTables("mdq");
				// The builder ANDs this with the caller's selection, so mdq/12 with status=?
				// queries WHERE (_id=12) AND (status=?).
				qb.appendWhere("_id=");
				qb.appendWhere(uri.getPathSegments().get(1));
				break;
	
			default:
				Logger.logVerbose("examplemusicplayer", "querying unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			if (c != null) {
				// The wrapped cursor is the one registered for notifications, so notifyChange on
				// the same URI refreshes it.
				c = new CursorWrapper(c);
			}
	
			if (c != null) {
				c.setNotificationUri(getContext().getContentResolver(), uri);
				Logger.logVerbose("examplemusicplayer", "created cursor " + c);
			} else {
				Logger.logVerbose("examplemusicplayer", "query failed in downloads database");
			}
		}
		catch (Exception e) {
			// Any failure, including an unknown URI, is returned as a null cursor with nothing
			// logged.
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
			// Recorded before the update runs, so the service starts whenever control is present,
			// even when no row matches. A null values object throws here, and the method returns
			// 0.
			boolean controlChanged = (values.getAsInteger("control") != null);
	
			int match = uriMatcher.match(uri);
			switch (match) {
			case 1:
			case 2:
				String myWhere;
				// The where clause is built from parts. For example, status=? on mdq/5 gives (
				// status=? ) AND  ( _id = 5 ). A row URI with no selection gives only the id
				// clause.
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
					// An id too long for a long makes parseLong throw, and the catch returns 0.
					myWhere += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
				}
				
				// An empty values set skips the database call and reports 0, but the notification
				// below still fires.
				count = values.size() > 0 ? db.update("mdq", values, myWhere, selectionArgs) : 0;
	
				getContext().getContentResolver().notifyChange(uri, null);
	
				if (controlChanged) {
					Context context = getContext();
					Intent intent = new Intent(context, DownloadService.class);
					context.startService(intent);
				}
				break;
	
			default:
				Logger.logDebug("examplemusicplayer", "updating unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot update URI: " + uri);
			}
		}
		catch (Exception e) {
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
				
				// Returns the number of removed rows. The change is announced even when that
				// number is 0, and the notification id is the same path segment parsed as an int.
				count = db.delete("mdq", myWhere, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				// A removed download shows no notification of its own any more.
				if (match == 2) {
					((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(Integer.parseInt(uri.getPathSegments().get(1)));
				}
				break;
	
			default:
				Logger.logDebug("examplemusicplayer", "deleting unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot delete URI: " + uri);
			}
		}
		catch (Exception e) {
			count = 0;
		}
		return count;
	}
	
}
