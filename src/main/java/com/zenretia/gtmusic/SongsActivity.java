/*
 * Lists music from the device's MediaStore for one category chosen by intent extras. loadSongs
 * builds the query for that category, titles the screen, binds title, artist, album and duration
 * into songs_row, and records every row's audio id in songIds. It runs on every onResume unless
 * reloadOnResume was cleared first. Tapping a row copies its id, path and tags into fields and
 * opens the action dialog 1. Dialogs 2 and 3 confirm deletion and pick a ringtone type, and
 * playSong, shareSong and deleteSong act on the chosen track.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretia.gtmusic.data.DownloadedContract;
import com.zenretia.gtmusic.util.AppUtils;
import com.zenretia.gtmusic.util.Logger;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

public class SongsActivity extends Activity implements AdapterView.OnItemClickListener , SimpleCursorAdapter.ViewBinder {

	private String[] projection;
	private String[] playlistProjection;
	/**
	 * Audio ids of every row in the current cursor, in list order; passed to StreamStarterActivity
	 * together with selectedPosition.
	 */
	private long[] songIds = new long[0];
	/**
	 * Row index of the last tapped item; it stays -1 until a row is tapped.
	 */
	private int selectedPosition = -1;
	private StringBuilder headerBuilder;
	/**
	 * When false, the next onResume skips loadSongs; onResume always resets it to true, so a skip
	 * lasts for one resume only.
	 */
	boolean reloadOnResume = true;
	ListView listView;
	int category;
	String headerTitle;
	String rowTitle;
	int rowId;
	String sortColumn;
	SimpleCursorAdapter songAdapter;
	final Handler handler = new Handler();
	BroadcastReceiver receiver;
	AdRefreshHandler adRefreshHandler;
	AdBannerManager adBannerManager;
	String filePath;
	String songTitle, artist, album;
	/**
	 * mediaId holds the audio id of the last tapped track and is read by dialog 2 and deleteSong.
	 */
	int mediaId, ringtoneChoice;
	private static final long[] EMPTY_IDS = new long[0];
	/**
	 * These are static, so all instances share them; setViewValue resets the builder on each call,
	 * so one Formatter serves every duration cell.
	 */
	static StringBuilder formatBuilder = new StringBuilder();
	static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	/**
	 * Slots hold hours, total minutes, minutes within the hour, total seconds and seconds within
	 * the minute, in that order.
	 */
	static final Object[] formatArgs = new Object[5];
	View dialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songs);
		adBannerManager = new AdBannerManager(this);
		adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());
		setTitle(getString(R.string.title_library));
		listView = (ListView) findViewById(R.id.lv_song);
		listView.setOnItemClickListener(this);
		projection = new String[] {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.TITLE_KEY,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ARTIST_ID,
				MediaStore.Audio.Media.DURATION
		};
		// A playlist member row has its own _ID, so the track id comes from AUDIO_ID; collectIds
		// detects playlist cursors by the presence of that column.
		playlistProjection = new String[] {
				MediaStore.Audio.Playlists.Members._ID,
				MediaStore.Audio.Playlists.Members.AUDIO_ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.TITLE_KEY,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ARTIST_ID,
				MediaStore.Audio.Media.DURATION
		};
		receiver = new SongsReceiver(this);
		// The receiver stays registered until onDestroy, so it also gets "Allsongs" broadcasts
		// while the activity is paused.
		registerReceiver(receiver, new IntentFilter("Allsongs"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adRefreshHandler != null)
			adRefreshHandler.requestRefresh();
		Logger.logError("onResume","onResume");
		// onCreate does no query, so the first resume is what loads the list.
		if (reloadOnResume) {
			Logger.logError("onResume1","onResume1");
			loadSongs();
		}
		reloadOnResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adRefreshHandler != null)
			adRefreshHandler.cancelRefresh();
	}

	private void loadSongs() {
    	SharedPreferences prefs = getSharedPreferences("prefs_gml", MODE_PRIVATE);
    	prefs.getInt("sort_by",0);
		Bundle bundle = getIntent().getExtras();
		Cursor queryCursor = null;
		// Without extras nothing is queried, and any earlier adapter stays in place.
		if (bundle != null) {
			category = bundle.getInt("bundle_category_code",
					40);
			rowId = bundle.getInt("bundle_row_id");
			rowTitle = bundle.getString("bundle_row_title");

			/* All Songs */
			if (category == 40) {
				sortColumn = MediaStore.Audio.Media.TITLE_KEY;
				// Every category keeps only tracks longer than 60000 ms; all except genre and
				// playlist also require a non-empty title and IS_MUSIC=1.
				String where = MediaStore.Audio.Media.TITLE + " != ''"
						+ " AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1" 
						+ " AND " + MediaStore.Audio.AudioColumns.DURATION+">60000";
				queryCursor = this.managedQuery(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, where, null, sortColumn);
				headerBuilder = new StringBuilder(" -> All Songs");
				headerTitle = "All Songs";
			}
			/* Artist */
			if (category == 41) {
				sortColumn = MediaStore.Audio.Media.TITLE_KEY;
				String musicSelector = MediaStore.Audio.Media.TITLE + " != ''"
						+ " AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1";
				// sqlEscapeString wraps the value in quotes and doubles any inner quote, so Don't
				// Stop becomes 'Don''t Stop' inside the selection.
				String selector = musicSelector + "" + " AND "
						+ MediaStore.Audio.AudioColumns.ARTIST + "="
						+ DatabaseUtils.sqlEscapeString(rowTitle) + " AND "+MediaStore.Audio.AudioColumns.DURATION+">60000";
				queryCursor = this.managedQuery(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, selector, null, sortColumn);
				headerBuilder = new StringBuilder(" -> Artists");
				headerTitle = rowTitle;
			}
			/* Album */
			if (category == 42) {
				sortColumn = MediaStore.Audio.Media.TITLE_KEY;
				String musicSelector = MediaStore.Audio.Media.TITLE + " != ''"
						+ " AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1";
				String selector = musicSelector + "" + " AND "
						+ MediaStore.Audio.AudioColumns.ALBUM + "="
						+ DatabaseUtils.sqlEscapeString(rowTitle) + " AND "+MediaStore.Audio.AudioColumns.DURATION+">60000";
				queryCursor = this.managedQuery(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, selector, null, sortColumn);
				headerBuilder = new StringBuilder(" -> Albums");
				headerTitle = rowTitle;
			}
			/* Genre */
			if (category == 43) {
				// Genre members are addressed by rowId in the URI; no sort order is given, so the
				// provider's default order applies.
				queryCursor = this.managedQuery(
						MediaStore.Audio.Genres.Members.getContentUri(
								"external", Integer.valueOf(rowId)),
						projection, 
						MediaStore.Audio.AudioColumns.DURATION+">60000", null, null);
				headerBuilder = new StringBuilder(" -> Genres");
				headerTitle = rowTitle;
			}
			/* Folder */
			if (category == 44) {
				sortColumn = MediaStore.Audio.Media.TITLE_KEY;
				String musicSelector = MediaStore.Audio.Media.TITLE + " != ''"
						+ " AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1";
				String selector = musicSelector + "" + " AND "
						+ MediaStore.Audio.Media.DATA + " like ? "+" AND "+MediaStore.Audio.AudioColumns.DURATION+">60000";
				queryCursor = this.managedQuery(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, selector, new String[] { "%" + rowTitle
								+ "%" }, sortColumn);
				headerBuilder = new StringBuilder(" -> Folders");
				headerTitle = rowTitle;
			}
			/* Playlist */
			if (category == 45) {
				StringBuilder where = new StringBuilder();
				where.append(MediaStore.Audio.AudioColumns.DURATION+">60000");
				// Playlist members use playlistProjection, also with no explicit sort order.
				queryCursor = this.managedQuery(MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(rowId)), playlistProjection,where.toString(), null, null);
				headerBuilder = new StringBuilder(" -> Playlists");
				headerTitle = rowTitle;
			}

			/* set up the adapter */
			if (category != 40)
				headerBuilder.append(" -> " + AppUtils.reencodeGbk(headerTitle));
			// For any category other than 40, the reencoded row title has just been appended.
			// Inserting the library title in front then gives, for album X, "library title ->
			// Albums -> X".
			headerBuilder.insert(0, getString(R.string.title_library));
			setTitle(headerBuilder.toString());
			String[] from = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION };
			int[] to = new int[] { R.id.tv_song_name, R.id.tv_artist_name, R.id.tv_album_name, R.id.tv_length };
			// now create an adapter mapping between cursor and UI
			songAdapter = new SimpleCursorAdapter(this, R.layout.songs_row, queryCursor, from, to);
			// Duration cells are handled by a SongsViewBinder built around this activity.
			songAdapter.setViewBinder(new SongsViewBinder(this));
			// calculate list of id
			songIds = collectIds(queryCursor);
			listView.setAdapter(songAdapter);
		}
	}

	/**
	 * Returns one id per row. It reads AUDIO_ID when the cursor has that column (playlist queries)
	 * and _ID otherwise. A null cursor gives the shared empty array, and an empty cursor gives a
	 * zero-length array.
	 */
	private static long[] collectIds(Cursor cursor) {
		final long[] ids;
		if (cursor == null) {
			ids = EMPTY_IDS;
		} else {
			int size = cursor.getCount();
			ids = new long[size];
			cursor.moveToFirst();
			int id_idx;
			try {
				// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and
				// that is how a non-playlist cursor falls through to _ID.
				id_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			} catch (IllegalArgumentException ex) {
				id_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			}
			for (int i = 0; i < size; i++) {
				ids[i] = cursor.getLong(id_idx);
				cursor.moveToNext();
			}
		}
		return ids;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		selectedPosition = index;
		Cursor c = songAdapter.getCursor();
		c.moveToPosition(index);
		// For category 45, this _ID is the playlist member row, so it is replaced below with
		// AUDIO_ID to get the track id.
		mediaId = c.getInt(c.getColumnIndex(BaseColumns._ID));
		Logger.logError("onItemClick","media id is: "+mediaId+"");
		if (category == 45)
			mediaId = c.getInt(c.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
		filePath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
		songTitle = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
		artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		// The fields above are set even when the check fails and no dialog opens.
		if(AppUtils.checkSdCard(this)){
			showDialog(1);
		}
	}
	

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Only the duration column is formatted here; returning false for the other columns lets
		// SimpleCursorAdapter set their text itself.
		if(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)==columnIndex) {
			// Format time properly based on total song length
			int durationSeconds = cursor.getInt(columnIndex) / 1000;
			// Example: 245000 ms gives 245 s, below 3600, so the short format gets 0, 4, 4, 245
			// and 5. 3725000 ms gives 3725 s, so the long format gets 1, 62, 2, 3725 and 5.
			String durationformat = getString((durationSeconds < 3600) ? R.string.durationformatshort: R.string.durationformatlong);
			// Reuse a StringBuilder and Formatter, since an update could be sent every second
			formatBuilder.setLength(0);
			formatArgs[0] = durationSeconds / 3600;
			formatArgs[1] = durationSeconds / 60;
			formatArgs[2] = (durationSeconds / 60) % 60;
			formatArgs[3] = durationSeconds;
			formatArgs[4] = durationSeconds % 60;
			((TextView) view).setText(formatter.format(durationformat, formatArgs).toString());
			return true;
		}
		return false;
	}
	
	/**
	 * Stops with a toast if the path is null or not an existing file. Otherwise it clears the
	 * lyric url and starts playback with the full id list and the clicked position.
	 */
	final void playSong(Cursor cursor) {
		String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		String songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		if (filePath != null) {
			File f = new File(filePath);
			if (!f.exists()||!f.isFile()) {
				Toast.makeText(this, this.getResources().getString(R.string.ERR_FILE_NOT_EXIST), Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.ERR_FILE_NOT_EXIST), Toast.LENGTH_LONG).show(); 
			return;
		}
		
		String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		String lyricUrl = "";
		Logger.logError("playSong-------","playSong-----------------------------------------");
		((AppValues)this.getApplication()).setLyricUrl("");
		// selectedPosition comes from the last tap and songIds from the last load, not from the
		// given cursor; only the path and tags are read from the cursor.
		StreamStarterActivity.start(SongsActivity.this, filePath, songTitle, artist, album, lyricUrl, songIds, selectedPosition);
	}
	
	final void shareSong(Cursor cursor) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The shared item is the content URI built from this row's _ID, not the file path.
		int mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
		i.setType("audio/*");  
		i.putExtra(Intent.EXTRA_STREAM,ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId));
		try	{
			startActivity(Intent.createChooser(i, "Share via"));
		}catch (ActivityNotFoundException exception) {  
		    Toast.makeText(this, "Unable to share",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.ring_picker_title)
					.setSingleChoiceItems(R.array.ring_types, 0, new SongsChoiceListener(this))
					.setPositiveButton(R.string.alertdialog_ok,	new RingtoneListener(this))
					.setNegativeButton(R.string.alertdialog_cancel, new SongsDialogNoopListener(this)).create();
			break;
		case 2:
			// displays delete song from device dialog
			Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + mediaId);
			Cursor stringCursor = this.managedQuery(uri, null, null, null, null);
			Logger.logError("title-------------:","000");
			if (stringCursor != null) {
				try {
					String title;
					stringCursor.moveToFirst();
					// An empty result or a null title leaves dialog null; this break still runs
					// the finally block.
					if (stringCursor.isAfterLast())
						break;
					title = stringCursor.getString(stringCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					Logger.logError("title-------------:",title+"000");
					if (title != null) {
						dialogView = LayoutInflater.from(this).inflate(R.layout.delsong_msg,null);
						((TextView) dialogView.findViewById(R.id.Title)).setText(title+ getString(R.string.DELETE_SONG));
						dialog = new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCustomTitle(dialogView)
								.setPositiveButton(
										R.string.ALERT_OK,	new SongsDeleteListener(this))
								.setNegativeButton(R.string.ALERT_CANCEL,new SongsDismissListener(this)).create();
					}
				} finally {
					// Below API 14 the cursor is closed here; from 14 on it is left to the
					// activity, which manages cursors obtained from managedQuery.
					if(Integer.parseInt(Build.VERSION.SDK)<14)
						stringCursor.close(); 
				}
			}
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.ACTION)
			.setItems(R.array.DOWNLOADED_MENU, new SongsMenuListener(this))
			.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 2:
			Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + mediaId);
			Cursor stringCursor = this.managedQuery(uri, null, null, null, null);
			Logger.logError("title-------------:","000");
			if (stringCursor != null) {
				try {
					String title;
					stringCursor.moveToFirst();
					if (stringCursor.isAfterLast())
						break;
					title = stringCursor.getString(stringCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					Logger.logError("title-------------:",title+"000");
					if (title != null) {
						if(dialogView!=null)
							((TextView) dialogView.findViewById(R.id.Title)).setText(title+ getString(R.string.DELETE_SONG));
					}
				} finally {
					if(Integer.parseInt(Build.VERSION.SDK)<14)
						stringCursor.close(); 
				}
			}
			break;
		default:
			break;
		}
	}
	
	void deleteSong(int mediaId) {		
		// The lookup uses the mediaId field, while the provider delete below uses the parameter.
		Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + this.mediaId);
		Cursor c = this.managedQuery(uri, null, null, null, null);
		if( c == null) {
			return;
		}            
		try {
			c.moveToFirst();
			if( c.isAfterLast()) {
				return;
			}
			
			String filename = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
			File f = new File(filename);
			// If the file cannot be deleted now, it is marked for deletion when the VM exits; the
			// provider rows below are removed either way.
			if(f.exists()&&f.isFile()) {
				if(!f.delete())
					f.deleteOnExit();
			}
			// Removes the track's MediaStore row, then every downloads row whose _data equals the
			// same file path.
			this.getContentResolver().delete(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + mediaId), null, null);
			this.getContentResolver().delete(DownloadedContract.CONTENT_URI, "_data=?", new String[] {filename});
			((AppValues)this.getApplication()).setRefreshPending(true);			
		}finally {
			if(Integer.parseInt(Build.VERSION.SDK)<14)
				c.close();
		}		
	}
}
