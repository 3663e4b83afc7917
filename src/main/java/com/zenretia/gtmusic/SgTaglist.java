/*
 * Shows a list of tracks found by a ListSearchTask for the url in the "u" extra, which start()
 * supplies. onCreate sets up the banner and its refresh handler, then the list with its adapter
 * and click listener, and then starts the task. Each song the task reports becomes a TopTrack
 * appended to the adapter, and the first one hides the center_text placeholder. Ad refreshing
 * stops in onPause and resumes in onResume, and onDestroy cancels the task if it has not finished.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenretia.gtmusic.search.ListSearchListener;
import com.zenretia.gtmusic.search.ListSearchTask;
import com.zenretia.gtmusic.search.SongInfo;
import com.zenretia.gtmusic.util.Logger;

import java.util.ArrayList;

public class SgTaglist extends Activity implements ListSearchListener{
	ArrayList items = new ArrayList();
	ListView listView;
	TaglistAdapter adapter;
	int position = 0;
    ListSearchTask loadTask = null;
    AdRefreshHandler adRefreshHandler;
    AdBannerManager adBannerManager;
	public static void start(Context context, String url)
    {
    	final Intent intent = new Intent(context, SgTaglist.class);
    	intent.putExtra("u",url);
    	context.startActivity(intent);
    }
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.popular);
		adBannerManager = new AdBannerManager(this);
        adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());
		listView = (ListView) findViewById(R.id.popular);
		adapter = new TaglistAdapter(this,this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TaglistItemClickListener(this));
		loadTask = new ListSearchTask(this);
        // getExtras() is non-null only when the launching intent carried extras, as the intent
        // built by start() does.
        loadTask.execute("2",getIntent().getExtras().getString("u"));
	}
	
	@Override
	protected void onPause() 
	{
        super.onPause();
        if (adRefreshHandler != null) 
		{
        	adRefreshHandler.cancelRefresh();
		}
	}
	
	@Override
    protected void onResume() 
	{
        super.onResume();
        if (adRefreshHandler != null) 
		{
        	adRefreshHandler.requestRefresh();
		}
    }

	@Override
	public void onDestroy() 
	{
        // cancel(true) asks the task to stop and interrupts its thread if it is running.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) 
        	loadTask.cancel(true);
        super.onDestroy();
    }

	@Override
	public void onSearchStarted() {}

	@Override
	public void onSongFound(SongInfo song) 
	{
		// The visibility check means the placeholder is hidden when the first result arrives;
		// later results leave it alone.
		if(findViewById(R.id.center_text).getVisibility()!=View.GONE)
			findViewById(R.id.center_text).setVisibility(View.GONE);
		if (adapter != null) 
		{
			Logger.logError("Music", "mAdapter.add : "+song.title);
			TopTrack topTrack = new TopTrack(this);
			topTrack.title = song.title;
			topTrack.artist = song.artist;
			adapter.addTrack(topTrack);
		}
	}
	
	@Override
	public void onSearchFinished(boolean result) {
	}
}
