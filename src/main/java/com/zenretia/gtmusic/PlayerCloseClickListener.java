/*
 * Finishes the player activity when the attached view is clicked, closing the player screen.
 */
package com.zenretia.gtmusic;

import android.view.View;

class PlayerCloseClickListener implements View.OnClickListener {
    final PlayerActivity activity;
    
    PlayerCloseClickListener(PlayerActivity a) {
        activity = a;
    }
    
    
    public void onClick(View v) {
        activity.finish();
    }
}
