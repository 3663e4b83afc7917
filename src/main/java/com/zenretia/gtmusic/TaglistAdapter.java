/*
 * Keeps a list of TopTrack items for an SgTaglist screen and shows each as a ranked row with title
 * and artist. Tracks are appended through addTrack, which refreshes the list. getTrackAt serves
 * both getItem and the item click handler.
 */
package com.zenretia.gtmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class TaglistAdapter extends BaseAdapter {
    final SgTaglist taglist;
    private ArrayList tracks = new ArrayList();
    private LayoutInflater inflater;

    @Override
    public Object getItem(int pos) {
        return getTrackAt(pos);
    }

    public TaglistAdapter(SgTaglist taglist, Context context) {
        this.taglist = taglist;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tracks.size();
    }
    
    public TopTrack getTrackAt(int position) {
        // The cast fails for an item that is not a TopTrack, and ArrayList.get throws for a
        // position outside the list; TaglistItemClickListener catches either.
        return (TopTrack) tracks.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View convertview, ViewGroup group) {
        if (convertview == null) {
            // Rows come from the screen's inflater, and a recycled row is reused as it is. Its
            // image is hidden and its texts are reset on every bind, with rank equal to position
            // plus one.
            convertview = taglist.getLayoutInflater().inflate(R.layout.toptracks_item, null);
        }

        TopTrack trackInfo = (TopTrack) tracks.get(pos);

        View imageView = convertview
                .findViewById(R.id.Image);
        
        //hide the image view
        imageView.setVisibility(View.GONE);

        ((TextView) convertview.findViewById(R.id.Rank)).setText(""
                + (pos + 1) + ". ");
        ((TextView) convertview.findViewById(R.id.Title))
                .setText(trackInfo.title);
        ((TextView) convertview.findViewById(R.id.Artist))
                .setText(trackInfo.artist);

        return convertview;
    }

    public void addTrack(TopTrack track) {
        tracks.add(track);
        notifyDataSetChanged();
    }
}
