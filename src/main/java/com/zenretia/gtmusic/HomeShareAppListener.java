/*
 * Builds a recommendation message from the app name, fixed promotional text and a store link
 * ending in the application's package name. It hands the message to Browser.sendString for
 * sharing, and any exception is ignored.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;
import android.provider.Browser;

class HomeShareAppListener implements DialogInterface.OnClickListener
{
   HomeShareAppListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      try {
         String message =
               "The app of " + homeActivity.getString(R.string.app_name) +
               " provides millions of songs for you to enjoy online listening with brilliant sound quality or download for free." +
               "Therefore I highly recommend it to you, sincerely hope you will love it. " + "http://market.android.com/details?id="
               + homeActivity.getApplication().getPackageName();

         Browser.sendString(homeActivity, message);
      } catch (Exception ignored) {
      }
   }

   final HomeActivity homeActivity;
}
