/*
 * Caches the child views of one download row; DownloadCursorAdapter.newView fills it and stores it
 * as the row's tag for bindView to reuse.
 */
package com.zenretia.gtmusic;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadViewHolder {
    TextView titleView;
    ImageView iconView;
    ProgressBar progressBar;
    ProgressBar progressBar2;
    TextView errorMsg;
    TextView percentView;

    View downloadingBlock;

    TextView artistView;
    TextView albumView;
}
