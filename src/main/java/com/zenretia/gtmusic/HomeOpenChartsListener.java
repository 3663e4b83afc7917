/*
 * Starts ChartsActivity with an explicit intent, using the home activity as the context when the
 * button is clicked.
 */
package com.zenretia.gtmusic;

import android.content.Intent;
import android.view.View;

// charts button
class HomeOpenChartsListener implements View.OnClickListener
{
   HomeOpenChartsListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(View v)
   {
      Intent intent = new Intent(homeActivity, ChartsActivity.class);
      homeActivity.startActivity(intent);
   }

   final HomeActivity homeActivity;
}
