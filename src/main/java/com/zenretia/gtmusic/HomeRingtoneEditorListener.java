/*
 * Opens RingdroidSelectActivity with an explicit intent, using the home activity as the starting
 * context when clicked.
 */
package com.zenretia.gtmusic;

import android.content.Intent;
import android.view.View;

import com.zenretia.gtmusic.editor.RingdroidSelectActivity;

// RingDroid button, Ringtone Editor
class HomeRingtoneEditorListener implements View.OnClickListener
{
   HomeRingtoneEditorListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(View v)
   {
      Intent intent = new Intent(homeActivity, RingdroidSelectActivity.class);
      homeActivity.startActivity(intent);
   }

   final HomeActivity homeActivity;
}
