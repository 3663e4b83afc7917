/*
 * On confirmation, deletes through SongsActivity.deleteSong the song whose id the activity holds
 * in mediaId.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class SongsDeleteListener implements DialogInterface.OnClickListener {
    final SongsActivity activity;

    SongsDeleteListener(SongsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.deleteSong(activity.mediaId);
    }
}
