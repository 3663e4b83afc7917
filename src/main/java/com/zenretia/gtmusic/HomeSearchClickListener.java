/*
 * Opens the search screen through SearchActivity.start, passing the home activity.
 */
package com.zenretia.gtmusic;

import android.view.View;

// Search button
class HomeSearchClickListener implements View.OnClickListener
{
   HomeSearchClickListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(View v)
   {
      SearchActivity.start(homeActivity);
   }

   final HomeActivity homeActivity;
}
