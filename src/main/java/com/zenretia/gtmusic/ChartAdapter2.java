/*
 * Backs a ranked chart list in Chartlist100. Tracks are appended one at a time through addTrack,
 * which notifies the list. getView fills each row with a 1-based rank, the title and the artist,
 * and hides the row's image. Rows are inflated with the Chartlist100 inflater and reused when the
 * list passes one back.
 */
package com.zenretia.gtmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class ChartAdapter2 extends BaseAdapter {
    /**
     * A raw list whose elements getTrack and getView cast to TrackInfo, so only TrackInfo objects
     * may be added.
     */
    private ArrayList items = new ArrayList();
    private LayoutInflater inflater;


    @Override
    public Object getItem(int position) {
        return getTrack(position);
    }

    public ChartAdapter2(Chartlist100 c, Context context) {
        chartlist = c;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public TrackInfo getTrack(int index) {
        return ((TrackInfo) items.get(index));
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = chartlist.getLayoutInflater();
            v = vi.inflate(R.layout.toptracks_item, null);
        }
        TrackInfo track = (TrackInfo) items.get(position);
        View img = v.findViewById(R.id.Image);
        img.setVisibility(View.GONE);

        TextView rank = (TextView) v.findViewById(R.id.Rank);
        // The rank is the position plus one, so position 0 shows "1. ".
        rank.setText((position + 1) + ". ");

        TextView text = (TextView) v.findViewById(R.id.Title);
        text.setText(track.title);

        TextView artist = (TextView) v.findViewById(R.id.Artist);
        artist.setText(track.artist);

        return v;
    }

    public void addTrack(TrackInfo track) {
        items.add(track);
        notifyDataSetChanged();
    }

    final Chartlist100 chartlist;
}
