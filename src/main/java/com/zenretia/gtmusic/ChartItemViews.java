/*
 * Holds the three text views of one chart list row.
 */
package com.zenretia.gtmusic;

import android.widget.TextView;

class ChartItemViews {
    TextView titleView;
    TextView artistView;
    TextView albumView;
}
