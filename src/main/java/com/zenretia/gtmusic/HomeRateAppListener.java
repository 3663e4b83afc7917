package com.zenretia.gtmusic;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenretia.gtmusic.util.AppUtils;

class HomeRateAppListener implements DialogInterface.OnClickListener
{
   HomeRateAppListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      // The flag is set before the launch, so it stays set even when the market intent fails and
      // the error is swallowed below.
      AppUtils.setPrefFlag("USER_RATING_DONE");
      try {
         Uri uri = Uri.parse("market://details?id=" + HomeActivity.class.getPackage().getName());
         homeActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch (Exception ignored) {
      }
   }

   final HomeActivity homeActivity;
}
