/*
 * Shows a chart list that is loaded in the background from the URL passed in the "u" extra. launch
 * puts the URL into that extra, and onCreate reads it back, wires the list to a ChartAdapter and
 * starts a ChartLoadTask with it. onDestroy cancels the task if it is still running, and ad
 * refresh is cancelled on pause and requested again on resume.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class BbChart100 extends Activity {


	AdBannerManager adBannerManager;

	// -- ui members
	AdRefreshHandler adRefreshHandler;
	ListView chartList;
	ChartAdapter chartAdapter;

	// -- data members
	ArrayList items = new ArrayList();
	ArrayList<ChartEntry> entries = new ArrayList<ChartEntry>();

	int pageIndex = 0;

	ChartLoadTask loadTask = null;

	public static void launch( Context context, String url ) {
		Intent intent = new Intent( context, BbChart100.class );
		intent.putExtra( "u", url );
		context.startActivity( intent );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.popular );

		adBannerManager = new AdBannerManager( this );
		adRefreshHandler = new AdRefreshHandler( adBannerManager.getAdView() );

		chartList = (ListView)findViewById( R.id.popular );
		chartAdapter = new ChartAdapter( this, this );
		chartList.setAdapter( chartAdapter );
		chartList.setOnItemClickListener( new BbChartItemClickListener( this ) );

		loadTask = new ChartLoadTask( this );
		// The intent must carry extras, which launch sets with the chart URL under "u".
		loadTask.execute( getIntent().getExtras().getString( "u" ) );
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( adRefreshHandler != null ) {
			adRefreshHandler.cancelRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( adRefreshHandler != null ) {
			adRefreshHandler.requestRefresh();
		}
	}

	@Override
	public void onDestroy() {
		// A load that has not finished is cancelled with true, so its thread may be interrupted,
		// before the activity goes away.
		if( loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED ) {
			loadTask.cancel( true );
		}

		super.onDestroy();
	}
}
