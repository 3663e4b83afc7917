/*
 * Launches the chart screen BbChart100 for a tapped row of the charts list, choosing a feed URL by
 * the row position. Only positions 0 to 9 launch anything.
 */
package com.zenretia.gtmusic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MusicChartsItemClickListener
        implements AdapterView.OnItemClickListener
{
   MusicChartsItemClickListener(MusicCharts musicCharts)
   {
      this.musicCharts = musicCharts;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      Intent intent = new Intent();
      // Each position maps to exactly one feed URL in this fixed order. Position 0 uses the
      // ringtone path and positions 1 to 9 use mp3 paths. Any other position, such as 10, falls
      // through every branch.
      if (position == 0) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/ringtone/hot/bb100");
      }else if (position == 1) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/mp3/yahootop2/");
      } else if (position == 2) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/mp3/bhiphop");
      } else if (position == 3) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/mp3/bcountry");
      } else if (position == 4) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/mp3/bmodernrock");
      } else if (position == 5) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/mp3/bdanceclub");
      } else if (position == 6) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/mp3/brap");
      } else if (position == 7) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/mp3/bpop");
      } else if (position == 8) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/mp3/bmainrock");
      } else if (position == 9) {
         com.zenretia.gtmusic.BbChart100.launch(musicCharts, "http://charts.example/mp3/badult");
      }
   }

   final MusicCharts musicCharts;
}
