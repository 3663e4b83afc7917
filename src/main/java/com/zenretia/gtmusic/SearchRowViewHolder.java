package com.zenretia.gtmusic;

import android.widget.TextView;

/**
 * Caches one search row's text views so that rebinding skips repeated lookups.
 */
class SearchRowViewHolder {
    TextView rowNo;
    TextView song;
    TextView artist;
    TextView album;
    TextView size;
}
