/*
 * Dialog click handler tied to the home activity. Its onClick is empty for every button index.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class HomeDismissDialogListener implements DialogInterface.OnClickListener
{
   HomeDismissDialogListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
   }

   final HomeActivity homeActivity;
}
