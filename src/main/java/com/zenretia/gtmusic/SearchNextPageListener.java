package com.zenretia.gtmusic;

import android.view.View;

import com.zenretia.gtmusic.search.SogouSearchTask;
import com.zenretia.gtmusic.search.SongSearchTask;

class SearchNextPageListener implements View.OnClickListener{
    
    final SearchActivity activity;
    SearchNextPageListener(SearchActivity a){
        activity = a;
    }
    
    public void onClick(View v) {
        // Acts only when a next page exists. The current items are cleared and progress is shown
        // before the fetch, and pageNumber rises by one per page forward.
        if (activity.resultAdapter != null && activity.resultAdapter.pageLinks.nextUrl != null) {
            activity.resultAdapter.items.clear();
            activity.resultAdapter.notifyDataSetChanged();
            activity.footerBar.showProgress();
            activity.resultAdapter.pageNumber++;
            // Only engines 0 and 2 page here. A first argument of "2" marks a page request, while
            // "1" marks a fresh search.
            int eng = activity.prefs.getInt("engine", 0);
            if (eng==0) {
                activity.engine0Task = new SogouSearchTask(activity);
                activity.engine0Task.execute(new String[]{"2", activity.resultAdapter.pageLinks.nextUrl});
            } else if (eng==2) {
                activity.engine2Task = new SongSearchTask(activity);
                activity.engine2Task.execute(new String[]{"2", activity.resultAdapter.pageLinks.nextUrl});              
            }
                    
        }
    }
}
