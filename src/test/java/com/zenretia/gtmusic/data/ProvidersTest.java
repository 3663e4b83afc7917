/*
 * Exercises the app's content providers for history, downloaded files and queued downloads through
 * the ContentResolver. It checks that each table takes insert, query, update and delete by table
 * uri and by item uri, and that unknown uris, item-uri inserts and incomplete rows are refused.
 */
package com.zenretia.gtmusic.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** Insert, read, update and delete one row through the table and item uris. */
	private void roundTrip(Uri table, ContentValues row, String column, String changed) {
		// The databases live on the SD card, which outlasts one test: start from an empty table.
		resolver.delete(table, null, null);
		// The insert returns the item uri that every later step of the round trip uses.
		Uri item = resolver.insert(table, row);
		assertNotNull(item);
		// The item uri must be the table uri with the new row id appended, for example table/5.
		assertEquals(table + "/" + item.getLastPathSegment(), item.toString());

		try (Cursor all = resolver.query(table, null, null, null, null)) {
			assertEquals(1, all.getCount());
		}
		ContentValues update = new ContentValues();
		update.put(column, changed);
		// An update through the item uri must touch exactly one row.
		assertEquals(1, resolver.update(item, update, null, null));
		try (Cursor one = resolver.query(item, null, null, null, null)) {
			assertTrue(one.moveToFirst());
			assertEquals(changed, one.getString(one.getColumnIndexOrThrow(column)));
		}
		// Deletes by a selection on the changed value, which also shows that the update reached
		// the stored row.
		assertEquals(1, resolver.delete(table, column + "=?", new String[] { changed }));
		try (Cursor none = resolver.query(item, null, null, null, null)) {
			// Querying a deleted item still gives a cursor, just an empty one.
			assertEquals(0, none.getCount());
		}
	}

	@Test
	public void historyRowsGoThroughTheManifestProvider() {
		ContentValues row = new ContentValues();
		row.put("song", "Moon River");
		row.put("artist", "Audrey");
		roundTrip(HistoryContract.CONTENT_URI, row, "song", "Moon River (live)");
	}

	@Test
	public void downloadedRowsGoThroughTheManifestProvider() {
		ContentValues row = new ContentValues();
		row.put("mimetype", "audio/mpeg");
		row.put("_data", "/sdcard/a.mp3");
		row.put("uri", "http://example.org/a.mp3");
		row.put("title", "A");
		roundTrip(DownloadedContract.CONTENT_URI, row, "title", "B");
	}

	@Test
	public void queuedDownloadsGoThroughTheManifestProvider() {
		ContentValues row = new ContentValues();
		row.put("uri", "http://example.org/a.mp3");
		row.put("title", "A");
		row.put("control", 0);
		roundTrip(DownloadsContract.CONTENT_URI, row, "title", "B");
	}

	@Test
	public void unknownUrisAndMissingColumnsFail() {
		// Same authority as history but an unknown path: insert and query give null, and delete
		// counts zero.
		Uri unknown = Uri.parse("content://com.zenretia.gtmusic.history/other");
		assertNull(resolver.insert(unknown, new ContentValues()));
		assertNull(resolver.query(unknown, null, null, null, null));
		assertEquals(0, resolver.delete(unknown, null, null));
		// An item uri takes no insert, and mdd's not-null columns refuse an incomplete row.
		assertNull(resolver.insert(Uri.parse(DownloadedContract.CONTENT_URI + "/1"), new ContentValues()));
		ContentValues incomplete = new ContentValues();
		incomplete.put("title", "no file");
		// The row has a title but lacks the other required columns, so the insert gives null.
		assertNull(resolver.insert(DownloadedContract.CONTENT_URI, incomplete));
	}
}
