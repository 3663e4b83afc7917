/*
 * Feeds a list view from the entries held by a BbChart100, one row per entry in list order. Each
 * row shows a 1-based rank and the entry's title and artist, with the image slot hidden. Call
 * refresh after entries changes so the list redraws.
 */
package com.zenretia.gtmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class ChartAdapter extends BaseAdapter {
    final BbChart100 chart;
    private LayoutInflater inflater;

    public ChartAdapter(BbChart100 chart, Context context) {
        this.chart = chart;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return chart.entries.size();
    }

    @Override
    public Object getItem(int pos) {
        return chart.entries.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View convertview, ViewGroup group) {
        if (convertview == null) {
            convertview = chart.getLayoutInflater().inflate(R.layout.toptracks_item, null);
        }

        // Every element of entries must be a ChartEntry, or this cast throws.
        ChartEntry aTrackInfo = (ChartEntry) chart.entries.get(pos);

        View imageView = convertview.findViewById(R.id.Image);
        // The image is hidden on every bind, recycled rows included. The rank is the position plus
        // one, so position 0 shows "1. ".
        imageView.setVisibility(View.GONE);

        ((TextView) convertview.findViewById(R.id.Rank)).setText(""
                + (pos + 1) + ". ");
        ((TextView) convertview.findViewById(R.id.Title))
                .setText(aTrackInfo.title);
        ((TextView) convertview.findViewById(R.id.Artist))
                .setText(aTrackInfo.artist);

        return convertview;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
