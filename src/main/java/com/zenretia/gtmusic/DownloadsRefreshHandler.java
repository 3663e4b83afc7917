/*
 * Handles any message, such as the one DownloadsReceiver sends, by calling queryDownloads with the
 * adapter's query handler to reload the list. Any exception is ignored.
 */
package com.zenretia.gtmusic;

import android.os.Handler;
import android.os.Message;

class DownloadsRefreshHandler extends Handler
{
   DownloadsRefreshHandler(MyDownloadsActivity downloadsActivity)
   {
      this.downloadsActivity = downloadsActivity;
   }

   @Override
   public void handleMessage(Message msg)
   {
      try {
         downloadsActivity.queryDownloads(downloadsActivity.adapter.getQueryHandler());
      } catch (Exception ignored) {
      }
   }

   final MyDownloadsActivity downloadsActivity;
}
