/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not provide:
 * the audio files of both volumes in one SQLite table with their contents, genres and playlists
 * with their members, the media scanner's "scan_file" call, and only the columns the app reads and
 * writes.
 */
package com.zenretia.gtmusic.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreStandIn extends ContentProvider {
	private static final int MEDIA = 1, MEDIA_ID = 2, GENRES = 3, GENRE_ID = 4, GENRE_MEMBERS = 5, PLAYLISTS = 6,
			PLAYLIST_ID = 7, PLAYLIST_MEMBERS = 8;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Any volume name matches, and every volume shares the tables below, whereas the device's
		// media store keeps the internal and external volumes in separate databases.
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", MEDIA);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", MEDIA_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres", GENRES);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres/#", GENRE_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
	}
	private static final String SONG_COLUMNS = "a._data, a.title, a.title_key, a.artist, a.artist_id, a.album,"
			+ " a.album_id, a.duration, a.is_music";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, title_key TEXT,"
				+ " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, mime_type TEXT,"
				+ " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
		db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, genre_id INTEGER, audio_id INTEGER)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
				+ " audio_id INTEGER, play_order INTEGER)");
		return true;
	}

	/** The table a uri names (members are their songs, with the member's owner as "owner"). */
	private static String table(int match) {
		switch (match) {
		case MEDIA:
		case MEDIA_ID:
			return "audio";
		case GENRES:
		case GENRE_ID:
			return "genres";
		case PLAYLISTS:
		case PLAYLIST_ID:
			return "playlists";
		case GENRE_MEMBERS:
			return "(SELECT a._id AS _id, a._id AS audio_id, m.genre_id AS owner, " + SONG_COLUMNS
					+ " FROM genre_members m JOIN audio a ON a._id = m.audio_id)";
		case PLAYLIST_MEMBERS:
			return "(SELECT m._id AS _id, m.audio_id AS audio_id, m.playlist_id AS owner, m.play_order AS play_order, "
					+ SONG_COLUMNS + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id)";
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
	}

	/** The caller's selection, narrowed to the uri's row or owner, whose id goes first in args. */
	private static String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String id = match == MEDIA_ID || match == GENRE_ID || match == PLAYLIST_ID ? "_id=?"
				: match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS ? "owner=?" : null;
		if (id == null || selection == null) {
			return id == null ? selection : id;
		}
		return id + " AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		if (match == MEDIA || match == GENRES || match == PLAYLISTS) {
			return selectionArgs;
		}
		String id = match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS ? uri.getPathSegments().get(3) : uri.getLastPathSegment();
		String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		all[0] = id;
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table(MATCHER.match(uri)));
		Cursor cursor = builder.query(db, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/** Adds a song, genre or playlist, or a member with its "audio_id" to a genre or playlist. */
	@Override
	public Uri insert(Uri uri, ContentValues given) {
		int match = MATCHER.match(uri);
		ContentValues values = withTitleKey(given);
		String table = match == GENRE_MEMBERS ? "genre_members" : match == PLAYLIST_MEMBERS ? "playlist_members" : table(match);
		if (match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS) {
			values.put(match == GENRE_MEMBERS ? "genre_id" : "playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		}
		Uri row = ContentUris.withAppendedId(uri, db.insert(table, null, values));
		getContext().getContentResolver().notifyChange(uri, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues given, String selection, String[] selectionArgs) {
		int count = db.update(table(MATCHER.match(uri)), withTitleKey(given), where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(MATCHER.match(uri)), where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** A copy of the caller's values, with the sort key of any title. */
	private static ContentValues withTitleKey(ContentValues given) {
		ContentValues values = new ContentValues(given);
		if (values.containsKey("title")) {
			// The sort key here is just the title in lower case; the device's media store builds
			// title_key with its own key function, so stored keys differ from a device's.
			values.put("title_key", values.getAsString("title").toLowerCase());
		}
		return values;
	}

	/** A file's own MIME type, as the media store gives it. */
	@Override
	public String getType(Uri uri) {
		try (Cursor row = query(uri, new String[] { "mime_type" }, null, null, null)) {
			return MATCHER.match(uri) == MEDIA_ID && row.moveToFirst() ? row.getString(0) : "vnd.android.cursor.dir/audio";
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor row = query(uri, new String[] { "_data" }, null, null, null)) {
			if (MATCHER.match(uri) != MEDIA_ID || !row.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			// The mode argument is ignored and the file always opens read-only, whereas the
			// device's media store can also open a song for writing.
			return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/** The media scanner's "scan_file": adds the file, named after itself, or refreshes its length. */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		File file = new File(path);
		ContentValues values = new ContentValues();
		// The length comes from the byte count alone, as if the file were shaped like
		// WebStandIn.mp3(), and below the title, MIME type and is_music are fixed values, where
		// the device's scanner reads them from the file itself.
		values.put("duration", WebStandIn.durationMs(file.length()));
		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		Uri row;
		try (Cursor existing = db.query("audio", new String[] { "_id" }, "_data=?", new String[] { path }, null, null, null)) {
			if (existing.moveToFirst()) {
				row = ContentUris.withAppendedId(table, existing.getLong(0));
				update(row, values, null, null);
			} else {
				String name = file.getName();
				values.put("_data", path);
				values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
				values.put("mime_type", "audio/mpeg");
				values.put("is_music", 1);
				row = insert(table, values);
			}
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, row);
		return out;
	}
}
