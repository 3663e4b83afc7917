/*
 * Handles the options dialog for a downloaded song by dispatching on the item index. Index 0 plays
 * the song, 1 asks to confirm deletion, 2 opens the ringtone dialog, 3 shares the song, 4 opens it
 * in the ringtone editor and 5 opens the tag editor. Each action works on selection fields held by
 * MyDownloadsActivity: selectedId for the downloads provider row, selectedMediaId for the
 * MediaStore row and selectedPath for the file. Cursors opened here are closed before returning,
 * and any other index does nothing.
 */
package com.zenretia.gtmusic;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenretia.gtmusic.data.DownloadedContract;
import com.zenretia.gtmusic.editor.RingdroidEditActivity;
import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackService;
import com.zenretia.gtmusic.util.AppUtils;

class DownloadsOptionsListener implements DialogInterface.OnClickListener
{

   DownloadsOptionsListener(MyDownloadsActivity downloadsActivity)
   {
      this.downloadsActivity = downloadsActivity;
   }

   public void onClick(DialogInterface dialog, int which)
   {
      switch (which) {
      case 0:
         // A selectedId of -1 means nothing is selected, so play does nothing.
         if (downloadsActivity.selectedId != -1) {
            // Fetches the single downloads row by appending the id to the content URI.
            Cursor c =
                  downloadsActivity.getContentResolver().query(Uri.parse(DownloadedContract.CONTENT_URI + "/"
                                                                         + downloadsActivity.selectedId), null, null, null, null);

            if (c == null)
               break;

            try {

               c.moveToFirst();

               // An empty cursor means the row no longer exists. break still runs the finally
               // block, so the cursor is closed.
               if (c.isAfterLast())
                  break;

               // playSong receives the cursor while it is positioned on the row and before finally
               // closes it.
               downloadsActivity.playSong(c);

               // If the streaming service has a player, its notification 101 is cancelled, and the
               // player is paused and then stopped.
               if (StreamingMediaPlaybackService.player != null) {
                  com.zenretia.gtmusic.util.Logger.logInfo("AAA", "StreamingMediaPlaybackService.mPlayer != null");
                  NotificationManager nm =
                        (NotificationManager) downloadsActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                  nm.cancel(101);
                  StreamingMediaPlaybackService.player.getMediaPlayer().pause();
                  StreamingMediaPlaybackService.player.stop();
               }
            }
            finally {
               c.close();
            }
         }
         break;
      case 1:
         // Nothing is deleted here. DownloadsDeleteConfirmListener calls deleteSong once the user
         // confirms.
         downloadsActivity.showDialog(MyDownloadsActivity.DELETE_CONFIRM_DIALOG_ID);
         break;
      case 2:
         downloadsActivity.showDialog(MyDownloadsActivity.RINGTONE_DIALOG_ID);
         break;
      case 3:
         // Sharing looks up the MediaStore row by selectedMediaId, not the downloads row that play
         // uses.
         if (downloadsActivity.selectedId != -1) {
            Cursor c =
                  downloadsActivity
                                  .getContentResolver().query(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"
                                                + downloadsActivity.selectedMediaId), null, null, null, null);

            if (c == null)
               break;

            try {

               c.moveToFirst();

               if (c.isAfterLast())
                  break;

               downloadsActivity.shareSong(c);

            }
            finally {
               c.close();
            }
         }
         break;
      case 4:
         Intent intent = new Intent(downloadsActivity, RingdroidEditActivity.class);
         // The raw file path, parsed as a Uri, becomes the editor intent's data.
         intent.setData(Uri.parse(downloadsActivity.selectedPath));
         downloadsActivity.startActivity(intent);
         break;
      case 5:

         // Finds the MediaStore row whose DATA equals the selected path. The path is passed as a
         // selection argument, so it needs no escaping.
         Cursor cursor =
               downloadsActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                                                            MediaStore.MediaColumns.DATA + "=?",
                                                            new String[] { downloadsActivity.selectedPath }, null);
         // These empty defaults are sent when the cursor is null or no row matches.
         String title = "";
         String artist = "";
         String album = "";
         if (cursor != null && cursor.moveToFirst()) {
            title = cursor.getString(cursor.getColumnIndex("title"));
            artist = cursor.getString(cursor.getColumnIndex("artist"));
            album = cursor.getString(cursor.getColumnIndex("album"));
         }
         if (cursor != null)
            cursor.close();
         intent = new Intent(downloadsActivity, EditActivity.class);
         intent.putExtra("filename", downloadsActivity.selectedPath);
         intent.putExtra("title", AppUtils.reencodeGbk(title));
         intent.putExtra("artist", AppUtils.reencodeGbk(artist));
         intent.putExtra("album", AppUtils.reencodeGbk(album));
         // The content URI is built from selectedMediaId, while title, artist and album come from
         // the path lookup above.
         intent.putExtra("uri",
                         ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                    downloadsActivity.selectedMediaId).toString());
         downloadsActivity.startActivity(intent);
         break;
      }
   }

   final MyDownloadsActivity downloadsActivity;
}
