/*
 * Starts a search with the title of the tapped tag-list track as the keyword.
 */
package com.zenretia.gtmusic;

import android.view.View;
import android.widget.AdapterView;

class TaglistItemClickListener implements AdapterView.OnItemClickListener {
    final SgTaglist taglist;
    TaglistItemClickListener(SgTaglist taglist) {
        this.taglist = taglist;
    }
    public void onItemClick(AdapterView<?> view, View convertview, int i, long id) {
        // A bad position or a failed start is printed, and the tap is ignored.
        try {
            TopTrack trackInfo = taglist.adapter.getTrackAt(i);
            SearchActivity.startWithKeyword(taglist, trackInfo.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
