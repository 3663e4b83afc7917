/*
 * Fetches the next page of results for engines 1 and 3 from the adapter's next-page URL with the
 * mode "2", showing progress in the second footer bar.
 */
package com.zenretia.gtmusic;

import android.view.View;

import com.zenretia.gtmusic.search.Mp3BearSearchTask;
import com.zenretia.gtmusic.search.Mp3PoiskSearchTask;

class SearchRefreshListener implements View.OnClickListener{
    
    final SearchActivity activity;
    SearchRefreshListener(SearchActivity a){
        activity = a;
    }
    
    public void onClick(View v) {
        if (activity.resultAdapter != null) {
            // Unlike the page listeners, this handler does not clear the current items, and it
            // checks only that an adapter exists.
            activity.resultAdapter.notifyDataSetChanged();
            activity.secondFooterBar.showProgress();
            // pageNumber rises by one on every click, for any engine.
            activity.resultAdapter.pageNumber++;            
            int eng = activity.prefs.getInt("engine", 0);
            if (eng == 1) {
                activity.engine1Task = new Mp3PoiskSearchTask(activity, activity);
                activity.engine1Task.execute(new String[]{"2", activity.resultAdapter.pageLinks.nextUrl});
            }
            if (eng == 3) {
                activity.engine3Task = new Mp3BearSearchTask(activity, activity);
                activity.engine3Task.execute(new String[]{"2", activity.resultAdapter.pageLinks.nextUrl});
            }
        }
    }
}
