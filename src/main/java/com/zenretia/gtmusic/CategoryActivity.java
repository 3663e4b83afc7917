/*
 * Shows one library category, chosen by the integer extra "bundle_category_code", and opens
 * SongsActivity for the tapped row. Artist, album and folder rows come from static lists held by
 * DownloadMoveTask. onCreate reuses those lists, or reloads them behind progress dialog 0 when
 * they are not loaded yet or AppValues.refreshPending is set, and onDataLoaded then copies them
 * and calls loadCategory. Genre and playlist rows are queried from MediaStore, and setViewValue
 * fills each of them with the number of member tracks longer than one minute.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Playlists;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenretia.gtmusic.search.DataLoadListener;
import com.zenretia.gtmusic.search.DownloadMoveTask;
import com.zenretia.gtmusic.util.AppUtils;
import com.zenretia.gtmusic.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends Activity implements AdapterView.OnItemClickListener,
		SimpleCursorAdapter.ViewBinder, DataLoadListener {
	
	AdBannerManager adBannerManager;
	
	// -- ui elements
	AdRefreshHandler adRefreshHandler;
	ListView categoryList;

	// -- data members
 	ArrayList artistData;
	ArrayList albumData;
	/**
	 * Used by both the genre (43) and playlist (45) cases; only one category is shown per
	 * activity, so only one of them fills it.
	 */
	SimpleCursorAdapter cursorAdapter;
	
	private StringBuilder titleBuilder;
	/**
	 * Set by loadCategory from the intent; onItemClick and setViewValue branch on it, so they
	 * depend on loadCategory having run first.
	 */
	int categoryCode;
	private final int initialCode = 0;
	private DownloadMoveTask loadTask = null;
	
	ArrayList folderData;
	SimpleAdapter artistAdapter;
	SimpleAdapter albumAdapter;
	SimpleAdapter folderAdapter;
	

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.category );

		adBannerManager = new AdBannerManager( this );
		adRefreshHandler = new AdRefreshHandler( adBannerManager.getAdView() );
		setTitle( getString(R.string.title_library) );
		categoryList = (ListView)findViewById( R.id.lv_category );
		categoryList.setOnItemClickListener( this );
						
		// Either the static lists were never loaded or a reload was requested; the flag is cleared
		// right after the task starts, so the next visit reuses the loaded lists instead of
		// reading storage again.
		if( !DownloadMoveTask.dataLoaded || ((AppValues)getApplication()).refreshPending){
			showDialog( 0 );
			loadTask = new DownloadMoveTask( this );
			loadTask.execute( this );
			((AppValues)getApplication()).setRefreshPending(false);
		}else{
			// The fields point at the lists DownloadMoveTask holds; onDataLoaded sets the same
			// three fields after a reload.
			this.artistData = DownloadMoveTask.artistData;
			this.albumData = DownloadMoveTask.albumData;
			this.folderData = DownloadMoveTask.folderData;
			
			loadCategory();
		}
		
	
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
	protected void onSaveInstanceState( Bundle outState ) {
		Logger.logError( "CategoryActivity", "onSaveInstanceState" );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
	}

	protected void loadCategory() {
		Bundle extras = getIntent().getExtras();
		Cursor tempCursor = null;

		if( extras != null ) {
			// Codes, going by the title suffixes below: 41 artists, 42 albums, 43 genres, 44
			// folders, 45 playlists.
			categoryCode = extras.getInt( "bundle_category_code" , 40 );
			Logger.logError( "CategoryActivity", "category is: " + categoryCode );

			if( categoryCode == 41 ) {
				String[] fromAdapter = new String[] { "artist", "count" };
				
				this.titleBuilder = new StringBuilder(" -> Artists");
				// Each HashMap row's "artist" value is mapped to row_title and its "count" value
				// to children_number, and CategoryTextBinder is set as the binder for these views.
				this.artistAdapter = new SimpleAdapter( this, this.artistData,
						R.layout.category_row, fromAdapter, new int[] { R.id.row_title, R.id.children_number} );
				this.artistAdapter.setViewBinder(new CategoryTextBinder(this));				
				
			}
			
			if( categoryCode == 42 ) {
				String[] fromAdapter = new String[] { "album", "count" };
				
				//--- set the ViewBinder for the AlbumAdapter
				this.titleBuilder = new StringBuilder(" -> Albums");
				this.albumAdapter = new SimpleAdapter( this, this.albumData,
						R.layout.category_row, fromAdapter, new int[] { R.id.row_title, R.id.children_number} );
				this.albumAdapter.setViewBinder(new CategoryLabelBinder(this));

			}

			if( categoryCode == 43 ) {
				StringBuilder sb;
				sb = new StringBuilder();
				// The selection Genres.NAME != '' drops genres with an empty name, and the rows
				// are sorted by name.
				sb.append( Genres.NAME ).append( " != ''" );

				String[] fromProvider = new String[] { Genres._ID, Genres.NAME };
				// The projection order puts _ID at column 0 and NAME at column 1, which
				// onItemClick reads by index.
				tempCursor = managedQuery( Genres.EXTERNAL_CONTENT_URI, fromProvider, sb.toString(), null, Genres.NAME );
				
				String[] fromAdapter = new String[] { Genres.NAME, Genres._ID };
				this.titleBuilder = new StringBuilder(" -> Genres");
				// NAME fills row_title and _ID is bound to children_number, where setViewValue
				// replaces the id with a track count.
				this.cursorAdapter =  new SimpleCursorAdapter( this, R.layout.category_row,
						tempCursor, fromAdapter, new int[] { R.id.row_title, R.id.children_number } );
				this.cursorAdapter.setViewBinder( this );			
			}

			if( categoryCode == 44 ) {
				String[] fromAdapter = new String[] { "directory", "count" };
				
				this.titleBuilder = new StringBuilder(" -> Folders");
				
				this.folderAdapter = new SimpleAdapter( this, this.folderData, R.layout.category_row,
						fromAdapter, new int[] { R.id.row_title, R.id.children_number} );
				
				this.folderAdapter.setViewBinder(new CategoryNameBinder(this));

			}

			if( categoryCode == 45 ) {
				StringBuilder sb;
				sb = new StringBuilder();
				sb.append( Playlists.NAME ).append( " != ''" );

				String[] fromProvider = new String[] { Playlists._ID, Playlists.NAME };

				tempCursor = managedQuery( Playlists.EXTERNAL_CONTENT_URI, fromProvider,
						sb.toString(), null, Playlists.NAME );
				String[] fromAdapter = new String[] { Playlists.NAME, Playlists._ID };
                
				this.titleBuilder = new StringBuilder(" -> Playlists");
				this.cursorAdapter = new SimpleCursorAdapter( this, R.layout.category_row,
						tempCursor, fromAdapter, new int[] { R.id.row_title, R.id.children_number } );
				
				this.cursorAdapter.setViewBinder( this );
			}
			
			
			// The library title goes in front of the suffix chosen above, so the genre screen
			// reads as the library title followed by " -> Genres".
			titleBuilder.insert(0, getString(R.string.title_library));
			setTitle( titleBuilder.toString() );
			
			if( tempCursor != null ) {
				startManagingCursor( tempCursor );
			}
			
			// Genres (43) and playlists (45) use the cursor adapter; the other three use their own
			// SimpleAdapter.
			if(categoryCode==41){
				categoryList.setAdapter( this.artistAdapter );
			}else if(categoryCode==42){
				categoryList.setAdapter( this.albumAdapter );
			}else if(categoryCode==44){
				categoryList.setAdapter(this.folderAdapter);
			}else categoryList.setAdapter( this.cursorAdapter );			
		}
	}

	@Override
	public void onItemClick( AdapterView parent, View view, int position, long id ) {
		Intent intent = new Intent( this, SongsActivity.class );

		int rowId = 0;
		String rowTitle = null;

		// For the map-backed categories the row id stays 0 and only the title identifies the row.
		if( categoryCode == 41 ) {
			HashMap hm = (HashMap)this.artistData.get(position);
			rowTitle = hm.get("artist").toString();
		}
		
		
		else if(categoryCode == 42 ) {
			HashMap hm = (HashMap)this.albumData.get(position);
			rowTitle = hm.get("album").toString();
		}
		
		
		
		else if( categoryCode == 44 ) {
			
			HashMap hm = (HashMap)this.folderData.get(position);
			rowTitle = hm.get("directory").toString();
		}

		else {
			// getItem returns the adapter's cursor moved to this position; columns 0 and 1 are _ID
			// and NAME from the projection in loadCategory.
			rowId = ((Cursor)cursorAdapter.getItem( position )).getInt( 0 );
			rowTitle = ((Cursor)cursorAdapter.getItem( position )).getString( 1 );
		}

		intent.putExtra( "bundle_category_code", categoryCode );
		intent.putExtra( "bundle_row_id", rowId );
		intent.putExtra( "bundle_row_title", rowTitle );

		startActivity( intent );
	}

	/*
	 * Fills the track count and the name of genre and playlist rows.
	 */
	@Override
	public boolean setViewValue( View view, Cursor cursor, int columnIndex ) {
		// Called by the cursor adapter for each mapped column of every genre or playlist row;
		// returning true means the view has been filled here.
		TextView tv = (TextView)view;
		boolean match = false;
		
		int numTracks = 0;
        Cursor inCursor = null;
        // Only the row count of the member query is used, not these columns.
        String[] mCursorCols = new String[] {
        		MediaStore.Audio.Media._ID ,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                };
 
		if( categoryCode == 43 ) {
			int idx = cursor.getColumnIndex( Genres._ID );
			
			// The _ID column is mapped to children_number, so the id becomes the count of genre
			// members whose DURATION is over 60000 ms. For example, tracks of 45000, 120000 and
			// 240000 ms show 2.
			if( idx == columnIndex ) {
				
			      StringBuilder where = new StringBuilder();
			      where.append(MediaStore.Audio.Media.DURATION + ">" +60000);

			    
		        Uri uri = Genres.Members.getContentUri("external", cursor.getInt(idx));
		        inCursor = this.getContentResolver().query(uri,
		                mCursorCols, where.toString(), null, null);
		        // A null cursor from the resolver counts as 0 tracks.
		        numTracks = ( inCursor != null ) ? inCursor.getCount() : 0;
		        
				tv.setText( String.valueOf(numTracks) );
				
				if( inCursor != null ) {
					// The member cursor is closed as soon as it has been counted, because nothing
					// else holds it.
					inCursor.close();
					inCursor.deactivate();
				}
				match = true;
			}else if( ( idx = cursor.getColumnIndex( Genres.NAME ) ) == columnIndex ) {
				
				// Genre names are shown after passing through AppUtils.reencodeGbk.
				tv.setText(AppUtils.reencodeGbk(cursor.getString( idx )));			
			}
		}

		if( categoryCode == 45 ) {
			int idx = cursor.getColumnIndex( Playlists._ID );
			if( idx == columnIndex ) {
		        StringBuilder where = new StringBuilder();
		        where.append( MediaStore.Audio.Media.DURATION + ">" +60000);
				 
		        // This is the same one-minute count as for genres, but taken over the playlist's
		        // members.
		        Uri uri = Playlists.Members.getContentUri("external",cursor.getInt(idx));
		        inCursor = this.getContentResolver().query(uri,
		                mCursorCols, where.toString(), null, null);
		        			 
		        numTracks = ( inCursor != null ) ? inCursor.getCount() : 0;
				tv.setText( String.valueOf(numTracks) );
				
				if( inCursor != null ) {
					inCursor.close();

					inCursor.deactivate();
				}
				match = true;
			}else if( (idx = cursor.getColumnIndex( Playlists.NAME ) ) == columnIndex ){
				tv.setText(AppUtils.reencodeGbk(cursor.getString( idx )));
			}
		}

		return match;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
		case 0:
			// The progress dialog is indeterminate, and onDataLoaded dismisses it with the same id
			// 0.
			dialog = ProgressDialog.show( this, "Category", "Reading data...", true );
			break;
		default:
			break;
		}

		return dialog;
	}

	@Override
	public void onDataError() {}

	@Override
	public void onDataLoaded( boolean isDataAvailable ) {
		// Runs after DownloadMoveTask has filled its static lists; the lists are read whatever
		// isDataAvailable is.
		dismissDialog( 0 );
		
		this.artistData = DownloadMoveTask.artistData;
		this.albumData = DownloadMoveTask.albumData;
		this.folderData = DownloadMoveTask.folderData;
		
		loadCategory();
	}
	
}
