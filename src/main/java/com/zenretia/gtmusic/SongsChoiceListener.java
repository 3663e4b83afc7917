/*
 * Records the item picked in the ringtone type dialog; RingtoneListener reads it as 0 for
 * ringtone, 1 for notification and anything else for alarm.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class SongsChoiceListener implements DialogInterface.OnClickListener {
    final SongsActivity activity;

    SongsChoiceListener(SongsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.ringtoneChoice = which;
    }
}
