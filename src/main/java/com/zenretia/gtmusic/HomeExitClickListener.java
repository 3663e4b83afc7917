/*
 * Dialog button handler that finishes the home activity, closing the home screen whichever button
 * index is passed.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class HomeExitClickListener implements DialogInterface.OnClickListener
{

   HomeExitClickListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(DialogInterface dialog, int whichButton)
   {
      homeActivity.finish();
   }

   final HomeActivity homeActivity;
}
