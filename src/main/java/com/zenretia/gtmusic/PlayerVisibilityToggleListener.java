/*
 * Shows or hides the lyric panel on each click.
 */
package com.zenretia.gtmusic;

import android.view.View;

class PlayerVisibilityToggleListener implements View.OnClickListener {

    final SearchMusicPlayerActivity activity;
    PlayerVisibilityToggleListener(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }
    public void onClick(View arg0) {
        // Only INVISIBLE becomes VISIBLE; any other state, GONE included, becomes INVISIBLE, so a
        // GONE panel takes two clicks to appear.
        if (activity.lyricPanel.getVisibility() == View.INVISIBLE) {
            activity.lyricPanel.setVisibility(View.VISIBLE);
        } else {
            activity.lyricPanel.setVisibility(View.INVISIBLE);
        }
    }
}
