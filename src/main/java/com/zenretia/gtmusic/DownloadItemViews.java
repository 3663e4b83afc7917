/*
 * Holds the four text views of one downloads row, stored as the row view's tag.
 */
package com.zenretia.gtmusic;

import android.widget.TextView;

class DownloadItemViews {
    TextView titleView;
    TextView artistView;
    TextView albumView;
    TextView lengthView;
}
