/*
 * Runs a song search off the UI thread and passes what it finds to an Mp3BearSearchListener. Each
 * song, then one PageLinks, goes out through publishProgress, and onProgressUpdate routes it by
 * class. onPostExecute turns the integer result into the finished flag.
 */
package com.zenretia.gtmusic.search;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import com.zenretia.gtmusic.util.SearchUrls;

public class Mp3BearSearchTask extends AsyncTask<String, Object, Integer> {
    // The listener we are calling back
    private Mp3BearSearchListener listener = null;
	private Context context;

    // constructor
    public Mp3BearSearchTask(Mp3BearSearchListener listener, Context context) {
    	this.context = context;
        // save the listener
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String ... params) {
        return runSearch(params);
    }

    @Override
    protected void onPreExecute() {
        // tell the delegate we're underway
        if (listener != null)
            listener.onMp3BearStarted();
    }
    
    @Override
    protected void onProgressUpdate(Object... values) {
        if (listener != null) {
            if (SongInfo.class.isInstance(values[0]))
                listener.onMp3BearSongFound((SongInfo)values[0]);
            else if (PageLinks.class.isInstance(values[0]))
                listener.onMp3BearPageLinks((PageLinks)values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        finishSearch(result);
    }

    @Override
    protected void onCancelled() {
        // the download was cancelled, so kill the delegate
        // we are going
        this.listener = null;
    }

    /**
     * params[0] picks the mode and params[1] holds the keyword or URL: "1" builds a search URL
     * from the keyword, "2" uses the URL as given, and any other type returns 0. A valid type
     * always returns 1, even when the page yields no songs.
     */
    protected Integer runSearch(String ... params) {
    	int nResult = 1;
    	
    	String type = params[0];
    	String url = "";
    	if(type.equals("1"))
    		url = SearchUrls.mp3BearSearchUrl(params[1]);
    	else if(type.equals("2"))
    		url = params[1];
    	else
    		return 0;
    	
    	Mp3BearSearcher searcher = new Mp3BearSearcher(context);
    	List<SongInfo> songList = searcher.search(url);
    	for(SongInfo songInfo : songList) {
    		publishProgress(songInfo);
    	}
    	
    	// getPageLinks returns what search just stored, so it must follow search on the same
    	// searcher.
    	PageLinks pageLinks = searcher.getPageLinks(url);
    	publishProgress(pageLinks);

        return nResult;
    }

    /**
     * Result 1 becomes finished false; 0, from an unknown type, becomes true.
     */
    protected void finishSearch(Integer result) {
        // publish the outcome
        boolean finished = true;
        if (result == 1)
        	finished = false;

        if (listener != null)
            listener.onMp3BearFinished(finished);
    }

 
}
