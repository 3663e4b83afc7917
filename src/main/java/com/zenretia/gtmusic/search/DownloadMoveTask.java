/*
 * Counts songs per artist, per album and per parent folder on a background thread. It then
 * publishes the three sorted lists in static fields and tells the listener on the main thread.
 */
package com.zenretia.gtmusic.search;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the device's music into the library's artist, album and folder lists, each row a map of
 * the name (key "artist", "album" or "directory") and its song count (key "count"). Run after a
 * download has moved into the library, and by the library screen.
 */
public class DownloadMoveTask extends AsyncTask<Context, Void, Boolean> {
	/**
	 * doInBackground replaces these lists rather than changing their contents.
	 */
	public static ArrayList artistData = new ArrayList();
	public static ArrayList albumData = new ArrayList();
	public static ArrayList folderData = new ArrayList();
	/**
	 * Becomes true once any load has finished and is never reset here.
	 */
	public static boolean dataLoaded = false;

	private final DataLoadListener listener;

	public DownloadMoveTask(DataLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Context... contexts) {
		// The same songs the library's song lists show.
		Cursor cursor = contexts[0].getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.TITLE + " != '' AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND "
						+ MediaStore.Audio.AudioColumns.DURATION + ">60000", null, null);
		if (cursor == null) {
			// A null result reaches the listener as onDataError.
			return null;
		}
		// TreeMaps keep each list sorted by name, case-sensitively.
		TreeMap<String, Integer> artists = new TreeMap<String, Integer>();
		TreeMap<String, Integer> albums = new TreeMap<String, Integer>();
		TreeMap<String, Integer> folders = new TreeMap<String, Integer>();
		try {
			while (cursor.moveToNext()) {
				count(artists, cursor.getString(0));
				count(albums, cursor.getString(1));
				String path = cursor.getString(2);
				// Songs in the same directory share one folder row. Null names and null paths are
				// not counted.
				count(folders, path == null ? null : new File(path).getParent());
			}
		} finally {
			cursor.close();
		}
		artistData = rows("artist", artists);
		albumData = rows("album", albums);
		folderData = rows("directory", folders);
		dataLoaded = true;
		// False when no song had an artist, even if albums or folders were found.
		return !artists.isEmpty();
	}

	@Override
	protected void onPostExecute(Boolean isDataAvailable) {
		// The static lists are still filled when there is no listener.
		if (listener == null) {
			return;
		}
		if (isDataAvailable == null) {
			listener.onDataError();
		} else {
			listener.onDataLoaded(isDataAvailable);
		}
	}

	private static void count(Map<String, Integer> counts, String name) {
		if (name != null) {
			Integer n = counts.get(name);
			// For example, two songs by the same artist give that name a count of 2.
			counts.put(name, n == null ? 1 : n + 1);
		}
	}

	private static ArrayList rows(String key, Map<String, Integer> counts) {
		// Each row is a new map holding the name under key and its count under "count", in the
		// map's key order.
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put(key, entry.getKey());
			row.put("count", entry.getValue());
			rows.add(row);
		}
		return rows;
	}
}
