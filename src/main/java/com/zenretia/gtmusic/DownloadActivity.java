/*
 * Shows download rows from the downloads provider whose status is outside 200–299, through a
 * cursor adapter that survives configuration changes. onCreate either builds a new adapter, starts
 * DownloadService and queries asynchronously, or reuses the retained adapter and its cursor.
 * Tapping a row stores its id in selectedId and opens a pause, resume or restart dialog, chosen
 * from the row's status and control values. onDestroy closes the cursor only when the adapter is
 * not being handed to a recreated instance, because the retained adapter keeps using it.
 */
package com.zenretia.gtmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.zenretia.gtmusic.data.DownloadsContract;
import com.zenretia.gtmusic.service.DownloadService;
import com.zenretia.gtmusic.util.HeaderBar;

public class DownloadActivity extends ListActivity {

	private static final int DLG_PAUSE = 1;
	private static final int DLG_RESUME = 2;
	private static final int DLG_RESTART = 3;

	private static final int MSG_REFRESH = 0;

	/**
	 * Rows with a status from 200 to 299 are left out, so 150 and 404 are listed but 200 is not.
	 * Lower status codes come first, and rows with equal status are ordered by newest lastmod.
	 */
	private static final String DOWNLOADS_QUERY_WHERE = "(status<200) OR (status>=300)";
	private static final String DOWNLOADS_QUERY_ORDER = "status ASC,lastmod DESC";

	private static final String[] DOWNLOADS_QUERY_COLUMNS = new String[] { "_id", "title", "album",
			"artist", "status", "current_bytes", "total_bytes",
			"control", };

	Bitmap onlineIcon = null;
	Bitmap awayIcon = null;
	Bitmap busyIcon = null;

	/**
	 * Set in onRetainNonConfigurationInstance, which runs before onDestroy during a configuration
	 * change, so onDestroy leaves the cursor open for the next instance.
	 */
	private boolean configChanging = false;

	AdBannerManager adBannerManager;
	AdRefreshHandler adRefreshHandler;

	DownloadCursorAdapter adapter = null;
	Cursor cursor = null;

	private HeaderBar titleBar = null;

	/**
	 * Stays -1 until a row is tapped. onListItemClick overwrites it before it shows any action
	 * dialog.
	 */
	long selectedId = -1;

	/**
	 * Registered in onCreate for media-unmounted broadcasts on the file scheme, and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver mediaReceiver = new DownloadReceiver(this);
	Handler refreshHandler = new DownloadHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.download);

		adBannerManager = new AdBannerManager(this);
		adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());

		busyIcon = BitmapFactory.decodeResource(this.getResources(), android.R.drawable.presence_busy);
		onlineIcon = BitmapFactory.decodeResource(this.getResources(), android.R.drawable.presence_online);
		awayIcon = BitmapFactory.decodeResource(this.getResources(), android.R.drawable.presence_away);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, intentFilter);

		titleBar = new HeaderBar(this);
		titleBar.setTitle("Download Manager");
		titleBar.setBackClickListener(new FinishClickListener(this));

		// A non-null adapter means this instance replaces one destroyed by a configuration change.
		adapter = (DownloadCursorAdapter) getLastNonConfigurationInstance();

		if (adapter == null) {
			this.startService(new Intent(this, DownloadService.class));

			// The cursor field is still null here, so the list starts empty until the asynchronous
			// query delivers rows. The empty from/to arrays mean no automatic column binding.
			adapter = new DownloadCursorAdapter(this.getApplication(), this, R.layout.download_item, cursor, new String[] {},
					new int[] {});
			this.setListAdapter(adapter);

			// first query
			queryDownloads(adapter.getQueryHandler());

		} else {
			// Points the retained adapter at this instance, because the previous activity is being
			// destroyed.
			adapter.setActivity(this);
			this.setListAdapter(adapter);

			// Setting the field here is the only way swapCursor skips its delayed refresh message.
			cursor = adapter.getCursor();
			if (cursor != null) {

				swapCursor(cursor);

			} else {

				queryDownloads(adapter.getQueryHandler());

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adRefreshHandler != null) {
			adRefreshHandler.cancelRefresh();
		}
		// Drops every pending message, including the refresh posted by swapCursor, so none is
		// handled while the activity is paused.
		refreshHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adRefreshHandler != null) {
			adRefreshHandler.requestRefresh();
		}
	}

	/**
	 * Posts MSG_REFRESH 1000 ms later, only while the field cursor is still null.
	 */
	protected void swapCursor(Cursor cursor) {
		if (adapter != null) {
			adapter.changeCursor(cursor);

			// The parameter shadows the field, and this test reads the field. In this class the
			// field is set only from a retained adapter, so after a fresh start every swap
			// schedules another refresh.
			if (this.cursor == null) {
				refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
			}
		}
	}

	/**
	 * With a handler, the query starts in the background with token MSG_REFRESH and null is
	 * returned. The rows then arrive through the handler's callback. Without a handler, the query
	 * runs on the calling thread and its cursor is returned. The result is null when there is no
	 * resolver or when the provider throws UnsupportedOperationException.
	 */
	Cursor queryDownloads(AsyncQueryHandler handler) {
		Cursor cursor = null;
		if (handler != null) {
			handler.startQuery(MSG_REFRESH, null, DownloadsContract.CONTENT_URI, DOWNLOADS_QUERY_COLUMNS, DOWNLOADS_QUERY_WHERE, null,
					DOWNLOADS_QUERY_ORDER);
		} else {
			ContentResolver cr;
			try {
				cr = getContentResolver();
				if (cr != null) {
					cursor = cr.query(DownloadsContract.CONTENT_URI, DOWNLOADS_QUERY_COLUMNS, DOWNLOADS_QUERY_WHERE, null,
							DOWNLOADS_QUERY_ORDER);
				}
			} catch (UnsupportedOperationException e) {
			}
		}

		return cursor;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long ID) {

		// get cursor
		Cursor c = (Cursor) adapter.getItem(position);

		if (c == null) {
			return;
		}

		// _id is looked up by name, but status and control use column indexes held by the adapter.
		selectedId = c.getLong(c.getColumnIndex("_id"));

		int status = c.getInt(adapter.statusColumn);

		// for queued downloads
		if (DownloadsContract.isStatusQueued(status)) {
			showDialog(DLG_PAUSE);

		} else {

			// for in progress downloads
			if (DownloadsContract.isStatusInProgress(status)) {
				int control = c.getInt(adapter.controlColumn);

				// A control value of 1 gives the resume dialog and any other value gives pause.
				// For example, an in-progress row with control 0 shows DLG_PAUSE.
				if (1 == control) {
					showDialog(DLG_RESUME);
				} else {
					showDialog(DLG_PAUSE);
				}

			} else {

				// Any status that is not queued, in progress or an error shows no dialog, although
				// selectedId has already been updated.
				if (DownloadsContract.isStatusError(status)) {
					showDialog(DLG_RESTART);

				}
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Each dialog's listener is constructed with this activity. An unknown id yields null.
		switch (id) {
		case DLG_PAUSE: {
			dialog = new AlertDialog.Builder(this).setTitle(R.string.ACTION).setItems(R.array.DOWNLOAD_PAUSE,
					new CancelDownloadListener(this)).create();
		}
			break;
		case DLG_RESUME: {
			dialog = new AlertDialog.Builder(this).setTitle(R.string.ACTION).setItems(R.array.DOWNLOAD_RESUME,
					new RestartDownloadListener(this)).create();
		}
			break;
		case DLG_RESTART: {
			dialog = new AlertDialog.Builder(this).setTitle(R.string.ACTION).setItems(R.array.DOWNLOAD_RESTART,
					new RestartCopyDeleteListener(this)).create();
		}
			break;
		}
		return dialog;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		configChanging = true;

		return this.adapter;

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mediaReceiver);

		// The cursor is closed only when the activity is really finishing. After a configuration
		// change the retained adapter still owns it.
		if (!configChanging) {
			Cursor c = adapter.getCursor();
			if (c != null) {
				c.close();
			}
		}

		// Detaches the adapter from the list before the reference is dropped.
		this.setListAdapter(null);
		adapter = null;

		super.onDestroy();
	}

}
