/*
 * Dialog click handler that ignores the click and takes no action of its own.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class SongsDialogNoopListener implements DialogInterface.OnClickListener {
    final SongsActivity activity;

    SongsDialogNoopListener(SongsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
