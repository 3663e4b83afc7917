/*
 * Click handler that flips the player activity's shuffle setting through toggleShuffle on each
 * click.
 */
package com.zenretia.gtmusic;

import android.view.View;

class PlayerMenuClickListener implements View.OnClickListener {
    final PlayerActivity activity;
    
    PlayerMenuClickListener(PlayerActivity a){
        activity = a;
    }
    
    
    public void onClick(View v) {
        activity.toggleShuffle();
    }
}
