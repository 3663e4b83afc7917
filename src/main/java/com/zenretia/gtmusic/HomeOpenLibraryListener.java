/*
 * Starts LibraryActivity with an explicit intent from the home activity when the button is
 * clicked.
 */
package com.zenretia.gtmusic;

import android.content.Intent;
import android.view.View;

class HomeOpenLibraryListener implements View.OnClickListener
{
   HomeOpenLibraryListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(View v)
   {
      Intent intent = new Intent(homeActivity, LibraryActivity.class);
      homeActivity.startActivity(intent);
   }

   final HomeActivity homeActivity;
}
