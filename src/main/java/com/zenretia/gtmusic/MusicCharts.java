/*
 * Shows ten chart names in a ListView through an ArrayAdapter backed by the items list. Clicks go
 * to a listener constructed with this activity. Dialog id 1 builds an indeterminate, cancelable
 * progress dialog whose Close button goes to another listener built with this activity. Ad refresh
 * is cancelled on pause and requested on resume.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the available music charts.
 */

public class MusicCharts extends Activity {
	ProgressDialog progressDialog;

	ListView listView;
	ArrayAdapter adapter;

	AdBannerManager adBannerManager;
	AdRefreshHandler adRefreshHandler;

	boolean isSearching = false;
	ArrayList items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popular);

		adBannerManager = new AdBannerManager(this);
		adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());

		// Hides the center text so only the list is visible.
		this.findViewById(R.id.center_text).setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.popular);
		// The adapter wraps items itself, so each add below appends to that list and updates the
		// view.
		adapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MusicChartsItemClickListener(this));

		// The order of the adds sets the positions: "Billboard Hot Music 100" at 0 through "Hot
		// Adult Top 40 Tracks" at 9.
		adapter.add("Billboard Hot Music 100");
		adapter.add("Yahoo Hottest Music 10");
		adapter.add("Hot R&B / Hip-Hop Songs");
		adapter.add("Hot Country Songs");
		adapter.add("Hot Modern Rock Tracks");
		adapter.add("Hot Dance Club Play");
		adapter.add("Hot Rap Tracks");
		adapter.add("Hot Pop 100");
		adapter.add("Hot Mainstream Rock Tracks");
		adapter.add("Hot Adult Top 40 Tracks");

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
		if (adRefreshHandler != null) {
			adRefreshHandler.requestRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		// search progress dialog
		case 1:
			// The dialog is kept in progressDialog as well as returned, so code holding this
			// activity can reach it after showDialog(1).
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Please wait while search...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setButton("Close", new MusicChartsDialogListener(this));
			dialog = progressDialog;
			break;

		// Any id other than 1 returns null.
		default:
			break;
		}
		return dialog;
	}

}
