/*
 * Dialog click handler holding the charts screen. Its onClick does nothing for any button.
 */
package com.zenretia.gtmusic;

import android.content.DialogInterface;

class MusicChartsDialogListener implements DialogInterface.OnClickListener
{
   MusicChartsDialogListener(MusicCharts musicCharts)
   {
      this.musicCharts = musicCharts;
   }

   public void onClick(DialogInterface dialog, int which)
   {
   }

   final MusicCharts musicCharts;
}
