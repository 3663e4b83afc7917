/*
 * Starts a fresh search from the search screen's keyword box, using the engine chosen in
 * preferences. The keyboard is hidden first. For a non-empty keyword, all running searches are
 * cancelled, a task for engine 0 to 3 is started with the mode "1" and the keyword, and a new
 * empty result adapter replaces the list's adapter.
 */
package com.zenretia.gtmusic;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenretia.gtmusic.search.Mp3BearSearchTask;
import com.zenretia.gtmusic.search.Mp3PoiskSearchTask;
import com.zenretia.gtmusic.search.SogouSearchTask;
import com.zenretia.gtmusic.search.SongSearchTask;
import com.zenretia.gtmusic.util.Logger;

class SearchButtonClickListener implements View.OnClickListener{
    
    final SearchActivity activity;
    SearchButtonClickListener(SearchActivity a) {
        activity = a;
    }
    
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden even when the keyword turns out empty and nothing is searched.
        imm.hideSoftInputFromWindow(activity.keywordInput.getWindowToken(), 0);
        
        String keyword = activity.keywordInput.getText().toString();
        if (keyword.length()>=1) {
            
            // A running task of any engine is cancelled before a new search.
            activity.cancelSearches();
            Logger.logError("Music", "search...button "+keyword);
            // The engine preference defaults to 0; a stored value outside 0 to 3 matches no case,
            // so the searches are cancelled but none is started.
            switch (activity.prefs.getInt("engine", 0)) {
                case 0:
                    activity.engine0Task = new SogouSearchTask(activity);
                    activity.engine0Task.execute(new String[]{"1", keyword}); // 1-indicating a fresh search
                    // execute returns before the background work runs, and onPostExecute is posted
                    // to this thread, so the new adapter is set before the task can deliver
                    // results there.
                    activity.resultAdapter = new SearchResultAdapter(activity);
                    activity.setListAdapter(activity.resultAdapter);
                    break;  
                case 1:
                    activity.engine1Task = new Mp3PoiskSearchTask(activity, activity);
                    activity.engine1Task.execute(new String[]{"1", keyword}); // 1-indicating a fresh search
                    activity.resultAdapter = new SearchResultAdapter(activity);
                    activity.setListAdapter(activity.resultAdapter);
                    break;
                case 2:
                    activity.engine2Task = new SongSearchTask(activity);
                    activity.engine2Task.execute(new String[]{"1", keyword}); // 1-indicating a fresh search
                    activity.resultAdapter = new SearchResultAdapter(activity);
                    activity.setListAdapter(activity.resultAdapter);
                    break;
                case 3:
                    activity.engine3Task = new Mp3BearSearchTask(activity, activity);
                    activity.engine3Task.execute(new String[]{"1", keyword});
                    activity.resultAdapter = new SearchResultAdapter(activity);
                    activity.setListAdapter(activity.resultAdapter);
                    break;
            }
        }
    }
}
