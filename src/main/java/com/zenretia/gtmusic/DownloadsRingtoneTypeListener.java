/*
 * Stores the index of the tapped choice in the activity's ringtoneChoice, which
 * DownloadsSetRingtoneListener maps to ringtone, notification or alarm.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class DownloadsRingtoneTypeListener implements DialogInterface.OnClickListener
{
   DownloadsRingtoneTypeListener(MyDownloadsActivity downloadsActivity)
   {
      this.downloadsActivity = downloadsActivity;
   }

   public void onClick(DialogInterface dialog, int which)
   {
      downloadsActivity.ringtoneChoice = which;
   }

   final MyDownloadsActivity downloadsActivity;
}
