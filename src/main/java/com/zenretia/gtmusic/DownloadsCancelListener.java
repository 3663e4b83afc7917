/*
 * Dialog click handler tied to the downloads screen whose onClick takes no action, whatever button
 * is pressed.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class DownloadsCancelListener implements DialogInterface.OnClickListener
{
   DownloadsCancelListener(MyDownloadsActivity downloadsActivity)
   {
      this.downloadsActivity = downloadsActivity;
   }

   public void onClick(DialogInterface dialog, int which)
   {
   }

   final MyDownloadsActivity downloadsActivity;
}
