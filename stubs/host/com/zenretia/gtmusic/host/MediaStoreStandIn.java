/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not provide:
 * the audio files of both volumes in one SQLite table with their contents, the media scanner's
 * "scan_file" call, and only the columns the app reads and writes.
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
	private static final int MEDIA = 1, MEDIA_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", MEDIA);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", MEDIA_ID);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, title_key TEXT,"
				+ " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, mime_type TEXT,"
				+ " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
		return true;
	}

	/** The row's table and, for an item uri, its id clause. */
	private String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String id = match == MEDIA_ID ? "_id=" + ContentUris.parseId(uri) : null;
		if (id == null || selection == null) {
			return id == null ? selection : id;
		}
		return "(" + selection + ") AND " + id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("audio");
		Cursor cursor = builder.query(db, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		if (values.containsKey("title")) {
			values.put("title_key", values.getAsString("title").toLowerCase());
		}
		Uri row = ContentUris.withAppendedId(uri, db.insert("audio", null, values));
		getContext().getContentResolver().notifyChange(uri, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (values.containsKey("title")) {
			values.put("title_key", values.getAsString("title").toLowerCase());
		}
		int count = db.update("audio", values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete("audio", where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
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
