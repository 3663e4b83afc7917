/*
 * Shows the rows of the downloaded-songs provider, newest lastmod first, and acts on a tapped row
 * through an options dialog, a delete confirmation and a ringtone-type picker. onResume either
 * reuses the adapter handed over across a configuration change, or builds a new one and starts an
 * asynchronous query through the adapter's query handler. The cursor stays with the adapter and is
 * closed in onDestroy, unless it is being handed to the next instance. A click stores the row's
 * ids and path in the selected fields, which the dialogs then read. The static downloads list,
 * rebuilt on each resume, links provider ids to media ids for the playback queue.
 */
package com.zenretia.gtmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretia.gtmusic.data.DownloadedContract;
import com.zenretia.gtmusic.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyDownloadsActivity extends ListActivity {
	
	/**
	 * Set only in onRetainNonConfigurationInstance. onDestroy then leaves the adapter's cursor
	 * open, because the same adapter and cursor go to the next instance.
	 */
	private boolean configChanging = false;
	AdBannerManager adBannerManager;
	AdRefreshHandler adRefreshHandler;
	DownloadsCursorAdapter adapter = null;
	Cursor cursor = null;
	
	/**
	 * Row chosen by the last list click. selectedId is the provider _id, and selectedMediaId is
	 * the matching media id from downloads, or -1 when no entry matches. The delete-confirmation
	 * dialog reads selectedId.
	 */
	int selectedId = -1;
	int selectedMediaId = -1;
	String selectedPath = "";
	
	// SDカードのアンマウントを検知するのを受け取る
	private BroadcastReceiver mediaReceiver = new DownloadsReceiver(this);
	
    /**
     * Receives the delayed message 0 that swapCursor posts; onPause clears every pending message
     * on it.
     */
    Handler refreshHandler = new DownloadsRefreshHandler(this);
    static Context activityContext;
    
	static String[] projection = new String[] {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.TITLE_KEY,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ARTIST_ID,
		MediaStore.Audio.Media.DURATION,
	};
	
    String currentTitle = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.mydownloads);

        // Static reference to the current instance, overwritten each time an instance is created.
        activityContext = this;
        
		adBannerManager = new AdBannerManager(this);
        adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());
        
        // SDカードのアンマウントを検知
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: data URI, and an IntentFilter with no data scheme
        // does not match intents that carry data, so without this the receiver would never fire.
        f.addDataScheme("file");
        // Unregistered in onDestroy, so the registration spans the whole life of the instance.
        registerReceiver(mediaReceiver, f);

        setTitle("Library -> MyDownload");
	}

    @Override
    protected void onPause() {
        super.onPause();
        
        if (adRefreshHandler != null) {
        	adRefreshHandler.cancelRefresh();
        }

        // Passing null removes every pending message and callback, including the one-second
        // message from swapCursor, so nothing fires while paused.
        refreshHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Returning the adapter makes getLastNonConfigurationInstance in the next instance's
    	// onResume yield this same object, with its cursor still attached.
    	configChanging = true;
    	return adapter;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {    	
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mediaReceiver);
        
        // Only a real finish closes the cursor; on rotation it stays with the retained adapter.
        if (!configChanging) {
            Cursor c = adapter.getCursor();
            if (c != null) {
            	c.close();
            }
        }
        setListAdapter(null);
        adapter = null;
        
        super.onDestroy();
    }

    /**
     * Does nothing while adapter is null. The one-second message 0 is posted only while the cursor
     * field is still null. The retained-adapter path in onResume sets that field first, so it
     * posts nothing.
     */
    void swapCursor(Cursor c) {
    	if (adapter != null) {
    		adapter.changeCursor(c);
    		if (cursor == null) {
        		refreshHandler.sendEmptyMessageDelayed(0, 1000);
        	}
    	}
    }
    
    // ダウンロード一覧のクエリ構築およびカーソルインスタンス取得
    // ハンドラがあれば非同期クエリを開始し、null を返す
    Cursor queryDownloads(AsyncQueryHandler async_handler) {
		// Columns read back by name: _id and _data in onListItemClick, and title, artist, album
		// and lyric in playSong; lastmod is the sort key.
		final String[] cols = new String[] {
			"_id",
			"_data",
			"title",
			"artist",
			"lyric",
			"album",
			"lastmod",
		};

        Cursor cursor = null;
        if (async_handler != null) {
        	// Token 0 and a null cookie; rows arrive through the handler's callback, so this
        	// branch always returns null.
        	async_handler.startQuery(0, null, DownloadedContract.CONTENT_URI, cols, null, null, "lastmod DESC");
        } else {
        	// The synchronous path runs on the calling thread. An UnsupportedOperationException
        	// from the provider is printed and leaves the result null.
        	try {
                ContentResolver resolver = this.getContentResolver();
                if (resolver != null) {
                    cursor = resolver.query(DownloadedContract.CONTENT_URI, cols, null, null, 
                    		"lastmod DESC");
                }
            } catch (UnsupportedOperationException e) {
            	e.printStackTrace();
            }
    	}
        return cursor;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (adRefreshHandler != null) { 
        	adRefreshHandler.requestRefresh();
        }

        Logger.logError("------------------------------onResume", "----------------------------onResume");
        
        // 画面回転時には保持しておいたAdapterを使い回す
        adapter = (DownloadsCursorAdapter)getLastNonConfigurationInstance();
        // A fresh start: the new adapter begins with the cursor field, which is null on first
        // creation, and the async query supplies rows later.
        if (adapter == null) {
        	adapter = new DownloadsCursorAdapter(getApplication(), this, R.layout.songs_row, cursor, new String[0], new int[0]);
        	setListAdapter(adapter);
        	queryDownloads(adapter.getQueryHandler());
        }
        else {
        	// The retained adapter is pointed at this instance and reattached. Its existing cursor
        	// is reused if present; otherwise the query is rerun.
        	adapter.setActivity(this);
        	setListAdapter(adapter);
        	cursor = adapter.getCursor();
        	if (cursor != null) {
        		swapCursor(cursor);
        	} else {
        		queryDownloads(adapter.getQueryHandler());
        	}
        }
        
        // メディアライブラリのダウンロードフォルダと比較するため、名前のマッピング
        // リストを作成する
        downloads = new ArrayList<HashMap<String, String>>();
        // The list is replaced before the task starts, so until it fills, clicks leave
        // selectedMediaId at -1 and playSong builds an empty queue with pos -1.
        new DownloadsLoadTask(this).execute(new Void[0]);
    }
    
    /**
     * Raw-typed; each element is read as a HashMap<String,String> whose downloads_id and media_id
     * hold decimal strings, and Integer.parseInt throws NumberFormatException on anything else.
     */
    static ArrayList downloads;    

	/**
	 * Custom title view of the delete dialog, kept so onPrepareDialog can rewrite its text on
	 * later showings.
	 */
	View dialogView;

	int ringtoneChoice;
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	Cursor c = (Cursor)adapter.getItem(position);
    	if (c != null) {
    		selectedId = c.getInt(c.getColumnIndex("_id"));
    		selectedPath = c.getString(c.getColumnIndex("_data"));
    		
			selectedMediaId = -1;
			// The scan has no break, so when several entries share the id the last one's media_id
			// wins.
			if (downloads.size() > 0) {
				for (int i = 0; i < downloads.size(); i++) {
					HashMap<String, String> download = (HashMap<String, String>)downloads.get(i);
					
					if (Integer.parseInt(download.get("downloads_id")) == selectedId) {
	    				selectedMediaId = Integer.parseInt(download.get("media_id"));
					}
				}
			}

	        // A managed dialog is created once per id by onCreateDialog, and onPrepareDialog runs
	        // before every showing.
	        showDialog(OPTIONS_DIALOG_ID);
    	}
    }
   
    
    /***** OPTION MENU *****/
    static final int OPTIONS_DIALOG_ID = 1;
    
    static final int DELETE_CONFIRM_DIALOG_ID = 2;
    static final int RINGTONE_DIALOG_ID = 3;
    

    final void playSong(Cursor c) {
    	// A null path, or a missing or non-regular file, ends in the not-exists toast instead of
    	// playback.
    	String path = c.getString(c.getColumnIndex("_data"));
		
		if (path != null) {
			File f = new File(path);
        
			// 連続して次のファイルの再生
			long[] list = new long[downloads.size()];
			// pos is this row's index in the queue, or -1 if its _id matches no downloads_id.
			// Example: entries with downloads_id 7, 4, 9 and media_id 101, 102, 103, and a row _id
			// of 4, give list {101, 102, 103} and pos 1.
			int pos = -1;
        
			if (downloads.size() > 0) {
				for (int i = 0; i < downloads.size(); i++) {
					HashMap<String, String> download = (HashMap<String, String>)downloads.get(i);
					list[i] = Integer.parseInt(download.get("media_id"));
                
					int downloadId = c.getInt(c.getColumnIndex("_id"));
					if (String.valueOf(downloadId).equals(download.get("downloads_id"))) {
						pos = i;
					}
				}
			}
        
			if (f.exists() && f.isFile()) {
				String artist = c.getString(c.getColumnIndex("artist"));
				String album = c.getString(c.getColumnIndex("album"));
				String title = c.getString(c.getColumnIndex("title"));
				// The "lyric" column holds the song's lyric url.
				String lyricUrl = c.getString(c.getColumnIndex("lyric"));
				((AppValues)getApplication()).setLyricUrl(lyricUrl);
				StreamStarterActivity.start(this, path, title, artist, album, lyricUrl, list, pos);
				return;
			}
		}
		Toast.makeText(this, getResources().getString(R.string.ERR_FILE_NOT_EXIST), Toast.LENGTH_LONG).show();
    }
    
    final void shareSong(Cursor c) {
    	Intent intent = new Intent(Intent.ACTION_SEND);

    	// The row's _id is appended to the external MediaStore audio URI to form the shared
    	// stream. getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no _id
    	// column.
    	int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
    	
    	intent.setType("audio/*");
    	intent.putExtra(Intent.EXTRA_STREAM,
    			ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
    	
    	try {
    		// When no activity can handle the send, the catch shows a short toast.
    		startActivity(Intent.createChooser(intent, "Share via"));
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(MyDownloadsActivity.this, "Unable to share", Toast.LENGTH_SHORT).show();
    	}
    }
        
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;

    	switch (id) {
    		case OPTIONS_DIALOG_ID:
    			dialog = new AlertDialog.Builder(MyDownloadsActivity.this)
    			.setTitle(R.string.ACTION)
    			.setItems(R.array.DOWNLOADED_MENU, new DownloadsOptionsListener(this))
    			.create();
    			break;
    		case DELETE_CONFIRM_DIALOG_ID:
    			// Reads the selected row's title from the provider. An empty result breaks out of
    			// the switch with dialog still null; the finally block closes the cursor before
    			// that break takes effect.
    			Cursor c = getContentResolver().query(Uri.parse(DownloadedContract.CONTENT_URI + "/" + selectedId), 
    					null, null, null, null);
    			if (c != null) {
    				String title;
    				try {
    					c.moveToFirst();
    					if (c.isAfterLast()) {
    						break;
    					}
    					title = c.getString(c.getColumnIndex("title"));
    				} finally {
    					c.close();
    				}
    				// Without a title no dialog is built and null is returned.
    				if (title != null) {
    					dialogView = LayoutInflater.from(this).inflate(R.layout.delsong_msg, null);
    					((TextView)dialogView.findViewById(R.id.Title)).setText(title + this.getString(R.string.DELETE_SONG));
    					dialog = new AlertDialog.Builder(this)
    					.setIcon(android.R.drawable.ic_dialog_alert)
    					.setCustomTitle(dialogView)
    					.setPositiveButton(R.string.ALERT_OK, new DownloadsDeleteConfirmListener(this))
    					.setNegativeButton(R.string.ALERT_CANCEL, new DownloadsCancelListener(this))
    					.create();
    				}
    			}
    			break;
    		case RINGTONE_DIALOG_ID:
    			// Item 0 of ring_types starts checked; the selection and the OK and Cancel buttons
    			// go to listeners built with this activity.
    			dialog = new AlertDialog.Builder(this)
    			.setIcon(android.R.drawable.ic_dialog_alert)
    			.setTitle(R.string.ring_picker_title)
    			.setSingleChoiceItems(R.array.ring_types, 0, new DownloadsRingtoneTypeListener(this))
    			.setPositiveButton(R.string.alertdialog_ok, new DownloadsSetRingtoneListener(this))
    			.setNegativeButton(R.string.alertdialog_cancel, new DownloadsIgnoreListener(this))
    			.create();
    			break;
    	}
    	return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    	// The delete dialog was built once, for whichever row was selected first. Its title is
    	// therefore re-read for the current selectedId and written into the kept dialogView.
    	switch (id) {
    		case DELETE_CONFIRM_DIALOG_ID:
    			Cursor c = getContentResolver().query(Uri.parse(DownloadedContract.CONTENT_URI + "/" + selectedId), 
    					null, null, null, null);
    			if (c != null) {
    				String title;
    				try {
    					c.moveToFirst();
    					if (c.isAfterLast()) {
    						break;
    					}
    					title = c.getString(c.getColumnIndex("title"));
    				} finally {
    					c.close();
    				}
    				if (title != null && dialogView != null) {
    					((TextView)dialogView.findViewById(R.id.Title)).setText(title + this.getString(R.string.DELETE_SONG));
    				}
    			}
    			break;
    	}
    }
    
    /**
     * The loop body runs at most once because it ends with break, so a missing row deletes
     * nothing.
     */
    void deleteSong(int id) {
    	Cursor c = getContentResolver().query(Uri.parse(DownloadedContract.CONTENT_URI + "/" + id), null, null, null, null);
    	if (c != null) {
    		try {
    			c.moveToFirst();
        		while (!c.isAfterLast()) {
					// The path is read first: it is needed both for the file and for matching the
					// MediaStore entry after the provider row is gone.
					String path = c.getString(c.getColumnIndex("_data"));
				
					File f = new File(path);
					if (f.exists() && f.isFile()) {
						// 削除できなかった場合は終了時に削除する
						if (!f.delete()) {
							f.deleteOnExit();
						}
					}
					// The provider row, and the MediaStore audio entry whose DATA equals the same
					// path, are removed even when the file was absent.
					getContentResolver().delete(Uri.parse(DownloadedContract.CONTENT_URI + "/" + id), null, null);
					getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?",	new String[] {path});
					((AppValues)getApplication()).setRefreshPending(true);
				
        			break;
        		}
        		
        	} finally {
    			c.close();
        	}
    	}
    }
}
