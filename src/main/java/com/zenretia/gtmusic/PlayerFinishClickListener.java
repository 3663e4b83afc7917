/*
 * Closes the music player screen when the view it is attached to is clicked.
 */
package com.zenretia.gtmusic;

import android.view.View;

class PlayerFinishClickListener implements View.OnClickListener {
    final SearchMusicPlayerActivity activity;
    PlayerFinishClickListener(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.finish();
    }
}
