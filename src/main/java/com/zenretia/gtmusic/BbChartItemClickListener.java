/*
 * Starts a song search when a chart row is tapped, using the title of the entry at that position
 * in the chart activity's entries list as the keyword; any exception, such as a position past the
 * list's end, is printed and the tap does nothing.
 */
package com.zenretia.gtmusic;

import android.view.View;
import android.widget.AdapterView;

class BbChartItemClickListener implements AdapterView.OnItemClickListener
{
   BbChartItemClickListener(BbChart100 chartActivity)
   {
      this.chartActivity = chartActivity;
   }

   public void onItemClick(AdapterView parent, View v, int position, long id)
   {
      try {
         ChartEntry entry = chartActivity.entries.get(position);
         SearchActivity.startWithKeyword(chartActivity, entry.title);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   final BbChart100 chartActivity;
}
