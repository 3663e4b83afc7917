/*
 * Click handler that advances the player activity's repeat mode through cycleRepeatMode on each
 * click.
 */
package com.zenretia.gtmusic;

import android.view.View;

class PlayerInfoClickListener implements View.OnClickListener {

    final PlayerActivity activity;
    
    PlayerInfoClickListener(PlayerActivity a) {
        activity = a;
    }
    
    
    public void onClick(View v) {
        activity.cycleRepeatMode();
    }
}
