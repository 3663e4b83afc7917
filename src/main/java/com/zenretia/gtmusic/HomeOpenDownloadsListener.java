/*
 * Starts DownloadActivity from the home screen. This is a different class from
 * MyDownloadsActivity, which the library list opens.
 */
package com.zenretia.gtmusic;

import android.content.Intent;
import android.view.View;

class HomeOpenDownloadsListener implements View.OnClickListener
{
   HomeOpenDownloadsListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(View v)
   {
      Intent intent = new Intent(homeActivity, DownloadActivity.class);
      homeActivity.startActivity(intent);
   }

   final HomeActivity homeActivity;
}
