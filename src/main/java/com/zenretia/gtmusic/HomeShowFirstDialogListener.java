/*
 * Opens the home activity's managed dialog with id 10001 when the view is clicked.
 */
package com.zenretia.gtmusic;

import android.view.View;

class HomeShowFirstDialogListener implements View.OnClickListener
{
   HomeShowFirstDialogListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(View v)
   {
      homeActivity.showDialog(10001);
   }

   final HomeActivity homeActivity;
}
