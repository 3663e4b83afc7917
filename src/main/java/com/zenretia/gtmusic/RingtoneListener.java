/*
 * Sets the song selected in SongsActivity as the default ringtone, notification sound or alarm
 * when the dialog is confirmed. It reads the song's file path and title from the media store by
 * mediaId and hands them to MediaStoreHelper.addToMediaStore. It then installs the returned URI
 * through RingtoneManager and confirms with a toast.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zenretia.gtmusic.util.MediaStoreHelper;

class RingtoneListener implements DialogInterface.OnClickListener {
    final SongsActivity activity;

    RingtoneListener(SongsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        int ringtoneType;
        try {

            // ringtoneChoice 0 sets the ringtone and 1 the notification sound; any other value sets
            // the alarm.
            if (activity.ringtoneChoice == 0) {
                ringtoneType = RingtoneManager.TYPE_RINGTONE;
            } else if (activity.ringtoneChoice == 1) {
                ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
            } else {
                ringtoneType = RingtoneManager.TYPE_ALARM;
            }
            String path = null;
            String title = null;
            if (activity.mediaId != -1) {
                Cursor cursor = activity.managedQuery(Uri.parse(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"
                                + activity.mediaId), null, null, null, null);
                
                if (cursor == null) {
                    return;
                }               
                try {
                cursor.moveToFirst();
                // An empty result here, or a missing path below, ends the click with nothing set.
                if (cursor.isAfterLast()) {
                    return;
                }
                int columnIndex = cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA);
                path = cursor.getString(columnIndex);
                columnIndex = cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE);
                title = cursor.getString(columnIndex);
                } finally {
                    // Cursors from managedQuery belong to the activity, so this one is closed by
                    // hand only below API level 14. This finally block also runs on the early
                    // return above.
                    if (Integer.parseInt(Build.VERSION.SDK) < 14){
                        cursor.close();
                    }
                }
                if (path == null) {
                    return;
                }                              
            }
            Uri uri = MediaStoreHelper.addToMediaStore(
                  activity.getContentResolver(), path, title);
            // A null URI from addToMediaStore ends quietly, with no ringtone change and no toast.
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(activity,
                        ringtoneType, uri);
                Toast.makeText(activity, title + " set ok", Toast.LENGTH_SHORT)
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
