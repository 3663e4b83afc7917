package com.zenretia.gtmusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

//Playback
class HomePlaybackResumeListener implements View.OnClickListener
{
   HomePlaybackResumeListener(HomeActivity activity)
   {
      homeActivity = activity;
   }

   public void onClick(View v)
   {
      AppValues globals = (AppValues) homeActivity.getApplication();
      String lastLyricUrl = globals.getLyricUrl();
      if(lastLyricUrl!=null && lastLyricUrl.startsWith("http://")){
         SharedPreferences preferences= homeActivity.getSharedPreferences("Strame", Context.MODE_PRIVATE);

         String artist = preferences.getString("artist", "");
         String song = preferences.getString("song", "");
         String album = preferences.getString("album", "");
         String url = preferences.getString("url", "");
         NetStreamStarterActivity.startStreamWithHomeButton(homeActivity, url, song, artist, album,true);
      }else{
         SharedPreferences preferences= homeActivity.getSharedPreferences("playback", Context.MODE_PRIVATE);

         String artist = preferences.getString("artist", "");
         String song = preferences.getString("song", "");
         String album = preferences.getString("album", "");
         String url = preferences.getString("url", "");
         String lyricUrl = preferences.getString("lyricurl", "");
         StreamStarterActivity.startStream(homeActivity, url, song, artist, album,lyricUrl,true);
      }
   }

   final HomeActivity homeActivity;
}
