/*
 * Turns a tap on a chart row into a search, with the tapped track's title as the SearchActivity
 * keyword.
 */
package com.zenretia.gtmusic;

import android.view.View;
import android.widget.AdapterView;

class ChartItemClickListener implements AdapterView.OnItemClickListener {

    final Chartlist100 chartlist;
    ChartItemClickListener(Chartlist100 chartlist) {
        this.chartlist = chartlist;
    }
    public void onItemClick(AdapterView<?> view, View convertview, int i, long id) {
        // Any failure while looking up the track or starting the search is printed, and the tap is
        // ignored.
        try {
        	TrackInfo trackInfo = chartlist.chartAdapter.getTrack(i);
        	SearchActivity.startWithKeyword(chartlist, trackInfo.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
