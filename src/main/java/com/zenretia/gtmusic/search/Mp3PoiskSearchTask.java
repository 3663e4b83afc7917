/*
 * Runs a song search on an AsyncTask background thread and reports to an Mp3PoiskSearchListener.
 * runSearch publishes every song and then one PageLinks through publishProgress, which
 * onProgressUpdate routes by class. onPostExecute converts the integer result into the finished
 * flag. A cancelled task drops its listener, so later callbacks do nothing.
 */
package com.zenretia.gtmusic.search;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import com.zenretia.gtmusic.util.SearchUrls;

public class Mp3PoiskSearchTask extends AsyncTask<String, Object, Integer> {
    // The listener we are calling back
    private Mp3PoiskSearchListener listener = null;
	private Context context;

    // constructor
    public Mp3PoiskSearchTask(Mp3PoiskSearchListener listener, Context context) {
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
            listener.onMp3PoiskStarted();
    }
    
    /**
     * A SongInfo goes to onMp3PoiskSongFound and a PageLinks goes to onMp3PoiskPageLinks. Other
     * values are ignored.
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        if (listener != null) {
            if (SongInfo.class.isInstance(values[0]))
                listener.onMp3PoiskSongFound((SongInfo)values[0]);
            else if (PageLinks.class.isInstance(values[0]))
                listener.onMp3PoiskPageLinks((PageLinks)values[0]);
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
     * Mode "1" builds a search URL from the keyword in params[1], mode "2" takes params[1] as a
     * page URL, and any other mode returns 0 without a request. A valid mode returns 1 whether or
     * not songs were found.
     */
    protected Integer runSearch(String ... params) {
    	int nResult = 1;
    	
    	String type = params[0];
    	String url = "";
    	if(type.equals("1"))
    		url = SearchUrls.mp3PoiskSearchUrl(params[1]);
    	else if(type.equals("2"))
    		url = params[1];
    	else
    		return 0;
    	
    	Mp3PoiskSearcher searcher = new Mp3PoiskSearcher(context);
    	List<SongInfo> songList = searcher.search(url);
    	for(SongInfo songInfo : songList) 
    		publishProgress(songInfo);
    	
    	// The links come from the state that search just left in the searcher, so this call has to
    	// follow it.
    	PageLinks pageLinks = searcher.getPageLinks(url);
    	publishProgress(pageLinks);

        return nResult;
    }

    /**
     * Only a result of 1 gives finished false.
     */
    protected void finishSearch(Integer result) {
        // publish the outcome
        boolean finished = true;
        if (result == 1)
        	finished = false;

        if (listener != null)
            listener.onMp3PoiskFinished(finished);
    }

 
}
