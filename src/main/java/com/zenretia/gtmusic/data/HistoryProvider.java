/*
 * Exposes one SQLite table, history, holding song, artist, album and two URL columns, through the
 * content provider interface. URI_MATCHER treats each request as either the whole table or one row
 * addressed by numeric id, and query, update and delete add that id to the caller's selection.
 * HistoryDbHelper calls back into createTable and dropTable when the database is made or upgraded.
 * Successful changes notify observers of the request URI. insert, query, update and delete turn
 * any exception into a null or 0 result instead of throwing.
 */
package com.zenretia.gtmusic.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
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

public class HistoryProvider extends ContentProvider {
	/**
	 * Full file path built from the app's configured database directory; HistoryDbHelper hands
	 * this path to its superclass.
	 */
	static final String DATABASE_NAME = AppConfig.getDatabaseDirectory()
			+ "history.db";

	/**
	 * Null until onCreate succeeds. The data methods use it inside their try blocks, so without it
	 * they return null or 0.
	 */
	private DatabaseHelper dbHelper = null;

	private static final int DIR = 1;
	private static final int ITEM = 2;

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Example: .../history matches DIR; .../history/7 matches ITEM through the # digit
		// wildcard; .../history/abc matches nothing.
		URI_MATCHER.addURI(HistoryContract.CONTENT_URI.getAuthority(),
				"history", DIR);
		URI_MATCHER.addURI(HistoryContract.CONTENT_URI.getAuthority(),
				"history/#", ITEM);
	}

	@Override
	public boolean onCreate() {
		try {
			dbHelper = new HistoryDbHelper(this);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String type = "";

		switch (URI_MATCHER.match(uri)) {
		case DIR:
			type = "vnd.android.cursor.dir/vnd."
					+ HistoryContract.CONTENT_URI.getAuthority();
			break;
		case ITEM:
			type = "vnd.android.cursor.item/vnd."
					+ HistoryContract.CONTENT_URI.getAuthority();
			break;
		default:
			// Unlike the data methods, getType lets this exception reach the caller.
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	final void createTable(SQLiteDatabase db) {
		try {
			// AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so an old item URI
			// never points at a later, different entry.
			db.execSQL("CREATE TABLE history"
					+ "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "song TEXT, artist TEXT, album TEXT, surl TEXT, aurl TEXT"
					+ ");");
		} catch (SQLException e) {
			Logger.logError("demomusicplayer",
					"couldn't create table in downloads database");
			// Rethrown so the helper's onCreate or onUpgrade fails instead of leaving the database
			// without its table.
			throw e;
		}
	}

	final void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS history");
		} catch (SQLException e) {
			Logger.logError("demomusicplayer",
					"couldn't drop table in downloads database");
			throw e;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only the table URI accepts inserts. The exception thrown here is caught below and
			// becomes a null result.
			if (URI_MATCHER.match(uri) != DIR) {
				throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
			}

			final Context context = getContext();

			final long dlId = db.insert("history", null, values);
			// SQLiteDatabase.insert returns -1 on failure. Otherwise the new id forms the row URI,
			// so id 12 gives .../history/12.
			if (dlId != -1) {
				ret = Uri.parse(HistoryContract.CONTENT_URI + "/" + dlId);
				context.getContentResolver().notifyChange(uri, null);
			} else {
				Logger.logDebug("demomusicplayer",
						"couldn't insert into CommentListCache database");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor ret;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			switch (URI_MATCHER.match(uri)) {
			case DIR:
				qb.setTables("history");
				break;
			case ITEM:
				qb.setTables("history");
				qb.appendWhere("_id=");
				// The path segments of .../history/7 are history and 7, so index 1 is the id. The
				// builder ANDs the caller's selection with this clause.
				qb.appendWhere(uri.getPathSegments().get(1));
				break;
			default:
				Logger.logVerbose("demomusicplayer", "querying unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			ret = qb.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);

			if (ret != null) {
				ret = new CursorWrapper(ret);
			}

			if ((ret == null)) {
				Logger.logVerbose("demomusicplayer",
						"query failed in downloads database");
			} else {
				// Registering the request URI lets the notifyChange calls in insert, update and
				// delete reach observers of this cursor.
				ret.setNotificationUri(getContext().getContentResolver(), uri);
				Logger.logVerbose("demomusicplayer", "created cursor " + ret);
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {

		int count;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int match = URI_MATCHER.match(uri);
			switch (match) {
			case DIR:
			case ITEM: {
				String myWhere = "";
				if (where != null) {
					// Example: DIR with song=? gives ( song=? ); ITEM 7 with artist=? gives (
					// artist=? ) AND ( _id = 7 ); ITEM 7 with no selection gives only the id
					// clause. DIR with no selection leaves an empty clause, which updates every
					// row.
					myWhere += match == DIR ? "( " + where + " )" : "( "
							+ where + " ) AND ";
				}
				if (match == ITEM) {
					String rowId = uri.getPathSegments().get(1);
					// Parsing the segment as a long puts only a number into the SQL. A value too
					// large for a long throws, and the method returns 0.
					myWhere += " ( _id = " + Long.parseLong(rowId) + " ) ";
				}
				// SQLiteDatabase.update rejects empty values, so the call is skipped and 0 is
				// returned; observers are still notified.
				if (values.size() > 0) {
					count = db.update("history", values, myWhere, whereArgs);
				} else {
					count = 0;
				}
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			default: {
				Logger.logDebug("demomusicplayer",
						"updating unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot update URI: "
						+ uri);
			}
			}
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int match = URI_MATCHER.match(uri);
			switch (match) {
			case DIR:
			case ITEM: {
				String myWhere = "";
				if (where != null) {
					// Built the same way as in update, so a DIR request with no selection deletes
					// every row.
					myWhere += (match == DIR) ? "( " + where + " )" : "( "
							+ where + " ) AND ";
				}
				if (match == ITEM) {
					String rowId = uri.getPathSegments().get(1);
					myWhere += " ( _id = " + Long.parseLong(rowId) + " ) ";
				}
				count = db.delete("history", myWhere, whereArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			default: {
				Logger.logDebug("demomusicplayer",
						"deleting unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot delete URI: "
						+ uri);
			}
			}
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}
}
