/*
 * Makes the selected downloaded song the default ringtone, notification or alarm sound. It maps
 * ringtoneChoice to a RingtoneManager type and reads the file path and title of the downloads row
 * named by selectedId. It then registers the file through MediaStoreHelper.addToMediaStore. If
 * that yields a URI, the file becomes the default for the chosen type and a toast is shown. Any
 * exception is printed, and the click has no further effect.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zenretia.gtmusic.data.DownloadedContract;
import com.zenretia.gtmusic.util.MediaStoreHelper;

class DownloadsSetRingtoneListener implements DialogInterface.OnClickListener
{
   DownloadsSetRingtoneListener(MyDownloadsActivity downloadsActivity)
   {
      this.downloadsActivity = downloadsActivity;
   }

   public void onClick(DialogInterface dialog, int which)
   {
      int type = 0;

      try {
         // ringtoneChoice 0 selects ringtone and 1 selects notification. Any other value,
         // including an unset one, selects alarm.
         if (downloadsActivity.ringtoneChoice == 0) {
            type = RingtoneManager.TYPE_RINGTONE;
         } else if (downloadsActivity.ringtoneChoice == 1) {
            type = RingtoneManager.TYPE_NOTIFICATION;
         } else {
            type = RingtoneManager.TYPE_ALARM;
         }

         Uri uri;

         String actionFilePath = null;
         String title = null;
         // With no selection (-1), the lookup is skipped, and path and title reach addToMediaStore
         // as null.
         if (downloadsActivity.selectedId != -1) {
            Cursor c =
                  downloadsActivity.getContentResolver().query(Uri.parse(DownloadedContract.CONTENT_URI + "/"
                                                                         + downloadsActivity.selectedId), null, null, null, null);

            if (c == null)
               return;

            try {

               c.moveToFirst();

               // An empty cursor returns early, and finally still closes it.
               if (c.isAfterLast())
                  return;

               actionFilePath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
               title = c.getString(c.getColumnIndex(MediaStore.MediaColumns.TITLE));

            }
            finally {
               c.close();
            }
            // A row without a file path ends the click without changing any setting.
            if (actionFilePath == null)
               return;
         }

         uri = MediaStoreHelper.addToMediaStore(downloadsActivity.getContentResolver(), actionFilePath, title);
         // A null URI from addToMediaStore leaves the current default unchanged and shows no
         // toast.
         if (uri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(downloadsActivity, type, uri);
            Toast.makeText(downloadsActivity, title + " set ok", Toast.LENGTH_SHORT).show();
         }

      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   final MyDownloadsActivity downloadsActivity;
}
