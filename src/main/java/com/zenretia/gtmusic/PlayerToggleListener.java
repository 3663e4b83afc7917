/*
 * Flips the player's lyric panel: INVISIBLE becomes VISIBLE, and any other state, GONE included,
 * becomes INVISIBLE.
 */
package com.zenretia.gtmusic;

import android.view.View;

class PlayerToggleListener implements View.OnClickListener {

    PlayerToggleListener(PlayerActivity a) {
        activity = a;
    }
    final PlayerActivity activity;
    
    public void onClick(View v) {
        
        if (activity.lyricPanel.getVisibility() == View.INVISIBLE) {
            activity.lyricPanel.setVisibility(View.VISIBLE);
        } else {
            activity.lyricPanel.setVisibility(View.INVISIBLE);
        }
    }
}
