/*
 * Confirm-button handler for deletion. It deletes the song identified by the activity's current
 * selectedId, whatever button index is passed.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class DownloadsDeleteConfirmListener implements DialogInterface.OnClickListener
{
   DownloadsDeleteConfirmListener(MyDownloadsActivity downloadsActivity)
   {
      this.downloadsActivity = downloadsActivity;
   }

   public void onClick(DialogInterface dialog, int which)
   {
      downloadsActivity.deleteSong(downloadsActivity.selectedId);
   }

   final MyDownloadsActivity downloadsActivity;
}
