/*
 * Opens the home activity's managed dialog with id 52000 when the view is clicked.
 */
package com.zenretia.gtmusic;

import android.view.View;

class HomeShowSecondDialogListener implements View.OnClickListener
{
   HomeShowSecondDialogListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(View v)
   {
      homeActivity.showDialog(52000);
   }

   final HomeActivity homeActivity;
}
