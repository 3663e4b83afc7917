/*
 * Shows a fixed menu of seven library categories in a ListView through a SimpleAdapter. Each row
 * is a map with one "key_row_title" entry bound to the row_title view. Row clicks go to a listener
 * built with this activity. onResume reads a private preference, and while "is_first_import" is
 * still true and AppUtils.checkSdCard passes, it requests an ad refresh and stores false.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenretia.gtmusic.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LibraryActivity extends Activity {
	ListView listView;
	SimpleAdapter rowAdapter;
	Context context;

	AdBannerManager adBannerManager;
	AdRefreshHandler adRefreshHandler;

	AdapterView.OnItemClickListener itemClickListener = new LibraryItemClickListener(
			this);

	/**
	 * The adapter reads this list directly, so rows added to it appear only after
	 * notifyDataSetChanged.
	 */
	final ArrayList rows = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.library);

		adBannerManager = new AdBannerManager(this);
		adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());

		setTitle(getString(R.string.title_library));

		// Lookup the list in the UI
		listView = (ListView) findViewById(R.id.lv_library);

		// Create an adapter for the listview
		rowAdapter = new SimpleAdapter(this, rows, R.layout.library_row,
				new String[] { "key_row_title" }, new int[] { R.id.row_title });
		listView.setAdapter(rowAdapter);
		listView.setOnItemClickListener(itemClickListener);

		loadRows();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adRefreshHandler != null) {
			adRefreshHandler.cancelRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = getSharedPreferences("prefs_gml",
				Context.MODE_PRIVATE);

		// Defaults to true when the key is absent, so the first resume after installation takes
		// this branch.
		boolean firstImport = prefs.getBoolean("is_first_import", true);

		if (firstImport) {
			// If the card check fails, the flag stays true and the check repeats on the next
			// resume. Once the flag is false, onResume requests no ad refresh.
			if (AppUtils.checkSdCard(this)) {
				if (adRefreshHandler != null) {
					adRefreshHandler.requestRefresh();
				}

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("is_first_import", false);
				// commit writes the preference synchronously, before onResume returns.
				editor.commit();
			}
		}
	}

	/**
	 * The order of the adds fixes the list positions: All Songs at 0 through MyDownloads at 6. The
	 * click listener receives these positions.
	 */
	void loadRows() {
		HashMap item;

		item = new HashMap();
		item.put("key_row_title", "All Songs");
		rows.add(item);

		item = new HashMap();
		item.put("key_row_title", "Artists");
		rows.add(item);

		item = new HashMap();
		item.put("key_row_title", "Albums");
		rows.add(item);

		item = new HashMap();
		item.put("key_row_title", "Genres");
		rows.add(item);

		item = new HashMap();
		item.put("key_row_title", "Folders");
		rows.add(item);

		item = new HashMap();
		item.put("key_row_title", "Playlists");
		rows.add(item);

		item = new HashMap();
		item.put("key_row_title", "MyDownloads");
		rows.add(item);

		rowAdapter.notifyDataSetChanged();

	}

}
