/*
 * Dialog click handler with an empty body: a click on its button triggers no action of its own.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class SongsDismissListener implements DialogInterface.OnClickListener {
    final SongsActivity activity;

    SongsDismissListener(SongsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
