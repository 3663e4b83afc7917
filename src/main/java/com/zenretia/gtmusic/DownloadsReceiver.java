package com.zenretia.gtmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver that listens for updates to contents and asks the
 * downloads screen to refresh its list when that occurs.
 */
class DownloadsReceiver extends BroadcastReceiver
{
   DownloadsReceiver(MyDownloadsActivity downloadsActivity)
   {
      this.downloadsActivity = downloadsActivity;
   }

   public void onReceive(Context context, Intent intent)
   {
      // The intent's content is ignored. The reload is posted to the handler, so it runs on that
      // handler's looper thread rather than here.
      downloadsActivity.refreshHandler.sendEmptyMessage(0);
   }

   final MyDownloadsActivity downloadsActivity;
}
