/*
 * Runs the song context menu for the song the activity holds in mediaId, filePath, songTitle,
 * artist and album. Items 0 and 3 look up the song's media store row and play or share it. Items 1
 * and 2 show activity dialogs 2 and 3. Item 4 opens RingdroidEditActivity on the file, and item 5
 * opens EditActivity with the song's details. Any other index does nothing.
 */
package com.zenretia.gtmusic;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.zenretia.gtmusic.editor.RingdroidEditActivity;
import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackService;
import com.zenretia.gtmusic.util.AppUtils;
import com.zenretia.gtmusic.util.Logger;

class SongsMenuListener implements DialogInterface.OnClickListener {

    final SongsActivity activity;
    SongsMenuListener(SongsActivity activity) {
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which) {
	    Intent intent;
	    Cursor c;
        switch (which) {
        case 0:
            // With no song selected (mediaId -1), the break leaves the switch and nothing happens.
            if (activity.mediaId == -1)
            	break;
            c = activity.managedQuery(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"
                    + activity.mediaId), null, null, null, null);
            if (c == null)
                return;
            try {
            c.moveToFirst();
            if (c.isAfterLast())
                return;
            // After the local song starts, any streaming player still present is paused and
            // stopped and its notification 101 is cancelled, so the two do not play together.
            activity.playSong(c);
            if (StreamingMediaPlaybackService.player != null) {
                String key = "AAA";
                Logger.logInfo(key, "StreamingMediaPlaybackService.mPlayer != null");
                NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(101);
                StreamingMediaPlaybackService.player.getMediaPlayer().pause();
                StreamingMediaPlaybackService.player.stop();
            }
            // Returning from inside try runs the finally block first and keeps control from
            // falling into case 1.
            return;
            } finally {
            // The managed cursor is closed by hand only below API level 14; from 14 on it is left
            // to the activity.
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
              c.close();
            }
          }

        case 1:
            activity.showDialog(2);
            return;

        case 2:
            activity.showDialog(3);
            return;

        case 3:
           if (activity.mediaId == -1)
                break;
            c = activity.managedQuery(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"
                    + activity.mediaId), null, null, null, null);
            if (c == null)
                return;
            try {
            c.moveToFirst();
            if (c.isAfterLast())
                return;
            activity.shareSong(c);
            return;
            } finally {
                if (Integer.parseInt(Build.VERSION.SDK) < 14){
               c.close();}
             }

        case 4:
            intent = new Intent(activity, RingdroidEditActivity.class);
            // The file path becomes the intent data through Uri.parse.
            intent.setData(Uri.parse(activity.filePath));
            activity.startActivity(intent);
            return;

        case 5:
            intent = new Intent(activity, EditActivity.class);
            String fileName = activity.filePath;
            intent.putExtra("filename", fileName);
            // Title, artist and album pass through AppUtils.reencodeGbk, as they do when shown in
            // the song list.
            intent.putExtra("title", AppUtils.reencodeGbk(activity.songTitle));
            intent.putExtra("artist", AppUtils.reencodeGbk(activity.artist));
            intent.putExtra("album", AppUtils.reencodeGbk(activity.album));
            intent.putExtra("uri", ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, activity.mediaId).toString());
            activity.startActivity(intent);
            return;
        }
    }
}
