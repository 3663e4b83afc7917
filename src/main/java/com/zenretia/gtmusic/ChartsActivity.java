/*
 * Shows a fixed menu of chart names, and clicks on it go to ChartItemClickListener2. onCreate
 * binds chartRows to a SimpleAdapter that maps each row's "key_row_title" to row_title, then fills
 * the rows from string resources, so a chart's list position is its order in populateCharts.
 * onResume also records in the "prefs_gml" preferences that the first import is done, once the SD
 * card check passes. urlEncode gives the GBK URL-encoded form of a string.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChartsActivity extends Activity {

	Context context;
	ListView chartList;
	SimpleAdapter chartAdapter;
	AdBannerManager adBannerManager;
	AdRefreshHandler adRefreshHandler;

	/**
	 * The listener is built at field initialisation, before onCreate runs, with the activity as
	 * its argument.
	 */
	AdapterView.OnItemClickListener itemClickListener = new ChartItemClickListener2( this );
	/**
	 * The list is final and filled in place, so the adapter built over this same list sees the new
	 * rows after notifyDataSetChanged.
	 */
	final ArrayList<Map<String, String>> chartRows = new ArrayList<Map<String,String>>();

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		this.context = this;
		setContentView( R.layout.chart );

		adBannerManager = new AdBannerManager( this );
		adRefreshHandler = new AdRefreshHandler( adBannerManager.getAdView() );

		setTitle( getString( R.string.title_chart ) );
		chartList = (ListView) findViewById( R.id.lv_library );
		chartAdapter = new SimpleAdapter( this, chartRows,
				R.layout.chart_row, new String[] { "key_row_title" },
				new int[] { R.id.row_title } );

		chartList.setAdapter( chartAdapter );
		chartList.setOnItemClickListener( itemClickListener );

		// -- populate charts
		populateCharts();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refresh is requested on every resume, as onPause cancels it on every pause.
		if( adRefreshHandler != null ) {
			adRefreshHandler.requestRefresh();
		}

		// The flag defaults to true, so a fresh install counts as a first import until false is
		// saved.
		boolean isFirstImport = getSharedPreferences( "prefs_gml", MODE_PRIVATE ).getBoolean( "is_first_import", true );
		if( isFirstImport ) {
			// If the SD card check fails, the flag stays true and the check runs again on the next
			// resume.
			if( AppUtils.checkSdCard( this ) ) {
				// -- remember that the first import has been done
				SharedPreferences.Editor editor = getSharedPreferences( "prefs_gml", MODE_PRIVATE ).edit();
				editor.putBoolean( "is_first_import", false );
				// commit writes the preference synchronously and returns whether it succeeded;
				// that result is not used.
				editor.commit();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( adRefreshHandler != null ) {
			adRefreshHandler.cancelRefresh();
		}
	}

	// -- populate the chart list
	void populateCharts() {

		// Twenty-two rows are added, each one a new map with a single "key_row_title" entry;
		// reusing one map would make every row show the last title.
		HashMap<String, String> row;

		row = new HashMap<String, String>();
		row.put( "key_row_title", getString( R.string.chart_name_om ) );
		chartRows.add( row );

		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_zg ) );		
		chartRows.add(row);

		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_rh ) );		
		chartRows.add(row);

		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_bb ) );		
		chartRows.add(row);

		// -- UK Chart
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_uk ) );		
		chartRows.add(row);
		
		// -- country Chart
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_country ) );
		chartRows.add(row);

		// -- Latin Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Latin ) );
		chartRows.add(row);
		
		// -- Jazz Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Jazz ) );
		chartRows.add(row);
		
		// -- Rap Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Rap ) );
		chartRows.add(row);
		
		// -- Rock Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Rock ) );
		chartRows.add(row);
		
		// -- Electronic Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Electronic ) );
		chartRows.add(row);
		
		// -- Hip Hop Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Hip_Hop ) );
		chartRows.add(row);
		
		// -- Classic Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Classic ) );
		chartRows.add(row);
		
		// -- English Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_English ) );
		chartRows.add(row);
		
		// -- French Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_French ) );
		chartRows.add(row);
		
		// -- German Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_German ) );
		chartRows.add(row);
		
		// -- Spanish Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Spanish ) );
		chartRows.add(row);
		
		// -- Italian Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Italian ) );
		chartRows.add(row);
		
		// -- Japanese Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Japanese ) );
		chartRows.add(row);
		
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_SK ) );
		chartRows.add(row);
		
		// -- Russian Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_Russian ) );
		chartRows.add(row);
		
		// -- India Music
		row = new HashMap<String,String>();
		row.put( "key_row_title", getString( R.string.chart_name_India ) );
		chartRows.add(row);
		
		// -- tell the adapter that its content set has been changed
		chartAdapter.notifyDataSetChanged
		();
	}

	/**
	 * Form-URL encodes s as GBK, so spaces become '+' and each non-ASCII character becomes its GBK
	 * bytes as %XX escapes. If GBK is unsupported, it prints the stack trace and returns an empty
	 * string.
	 */
	public String urlEncode( String s ) {
		try {
			s = URLEncoder.encode( s, "GBK" );
		} catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
			s = "";
		}

		return s;
	}
}
