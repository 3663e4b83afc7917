/*
 * Loads the previous page of search results for engines 0 and 2, using the previous-page URL the
 * result adapter holds, with the mode "2".
 */
package com.zenretia.gtmusic;

import android.view.View;

import com.zenretia.gtmusic.search.SogouSearchTask;
import com.zenretia.gtmusic.search.SongSearchTask;

class SearchPrevPageListener implements View.OnClickListener {
    
    final SearchActivity activity;
    SearchPrevPageListener(SearchActivity a) {
        activity = a;
    }
        
        public void onClick(View v) {
            // Acts only when there is an adapter and a previous-page URL; the list is emptied and
            // the footer shows progress before the fetch.
            if (activity.resultAdapter != null && activity.resultAdapter.pageLinks.prevUrl != null) {                
                activity.resultAdapter.items.clear();
                activity.resultAdapter.notifyDataSetChanged();
                activity.footerBar.showProgress();
                // pageNumber never drops below 1.
                if (activity.resultAdapter.pageNumber > 1) activity.resultAdapter.pageNumber--;
                // For engines 1 and 3, or any other value, the list is still cleared but no task
                // starts.
                int eng = activity.prefs.getInt("engine", 0);
                if (eng == 0) {
                    activity.engine0Task = new SogouSearchTask(activity);
                    activity.engine0Task.execute(new String[]{"2", activity.resultAdapter.pageLinks.prevUrl});
                } else if (eng==2) {
                    activity.engine2Task = new SongSearchTask(activity);
                    activity.engine2Task.execute(new String[]{"2", activity.resultAdapter.pageLinks.prevUrl});              
                }
                
                        
            }
        }
    }
