/*
 * Lists songs from the chart at the URL passed in the "u" extra, which launch sets. onCreate
 * starts a TableSearchTask with "2" and that URL. The task reports each song through onSongFound,
 * which copies its title and artist into a TrackInfo and appends it to ChartAdapter2. onDestroy
 * cancels the task if it has not finished, and ad refresh follows pause and resume.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenretia.gtmusic.search.SongInfo;
import com.zenretia.gtmusic.search.TableSearchListener;
import com.zenretia.gtmusic.search.TableSearchTask;

import java.util.ArrayList;

public class Chartlist100 extends Activity implements TableSearchListener {


	AdBannerManager adBannerManager;

	// -- ui members
	AdRefreshHandler adRefreshHandler;
	ListView chartList;
	ChartAdapter2 chartAdapter;

	// -- data members
	ArrayList items = new ArrayList();

	int pageIndex = 0;

	TableSearchTask loadTask = null;

	public static void launch( Context context, String url ) {
		Intent intent = new Intent( context, Chartlist100.class );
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
		chartAdapter = new ChartAdapter2( this, this );
		chartList.setAdapter( chartAdapter );

		chartList.setOnItemClickListener( new ChartItemClickListener( this ) );

		loadTask = new TableSearchTask( this );
		// The arguments are passed in order, "2" first and then the URL; TableSearchTask decides
		// what they mean.
		loadTask.execute( "2" , getIntent().getExtras().getString( "u" ) );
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
		if( loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED ) {
			loadTask.cancel( true );
		}

		super.onDestroy();
	}

	@Override
	public void onSearchFinished( boolean succeeded ) {
	}

	@Override
	public void onSearchStarted() {
	}

	@Override
	public void onSongFound( SongInfo songInfo ) {
		// center_text stays visible until the first song arrives; later songs find it already GONE
		// and skip the change.
		if( findViewById( R.id.center_text ).getVisibility() != View.GONE ) {
			findViewById( R.id.center_text ).setVisibility( View.GONE );
		}

		// Only title and artist are copied; the other TrackInfo fields keep whatever its
		// constructor gives them.
		if( chartAdapter != null ) {
			TrackInfo ti = new TrackInfo( this );
			ti.title = songInfo.title;
			ti.artist = songInfo.artist;
			
			chartAdapter.addTrack( ti );
		}
	}
}
