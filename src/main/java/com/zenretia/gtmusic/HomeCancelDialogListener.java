/*
 * Dialog click handler for the home screen whose onClick takes no action for any button.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class HomeCancelDialogListener implements DialogInterface.OnClickListener
{
   HomeCancelDialogListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(DialogInterface dialog, int which)
   {
   }

   final HomeActivity homeActivity;
}
