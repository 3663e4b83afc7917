/*
 * Holds search results as SongInfo items and shows them as numbered rows. Songs are appended
 * through addSong, which also notifies the list. getView reads each row through getSongAt and
 * fills the row views cached in a SearchRowViewHolder.
 */
package com.zenretia.gtmusic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretia.gtmusic.search.PageLinks;
import com.zenretia.gtmusic.search.SongInfo;

import java.util.LinkedList;
import java.util.List;

class SearchResultAdapter extends BaseAdapter {

    List items = new LinkedList();

    PageLinks pageLinks = new PageLinks();
    int pageNumber = 1;

    SearchActivity activity = null;

    @Override
    public Object getItem(int position) {
        return getSongAt(position);
    }

    public SearchResultAdapter(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public SongInfo getSongAt(int pos) {
        SongInfo song = null;
        try {
            // An index outside the list, or an item that is not a SongInfo, is caught here and
            // gives null.
            song = (SongInfo) items.get(pos);
        } catch (Exception e) {
        }
        return song;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Inflate the row and cache its views
        if (convertView == null) {
            // A new row is inflated against the parent without being attached to it. Its text
            // views are looked up once and kept in the row's tag for reuse.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.search_item, parent, false);
            SearchRowViewHolder vh = new SearchRowViewHolder();

            vh.rowNo = (TextView) convertView.findViewById(R.id.RowNo);
            vh.song = (TextView) convertView.findViewById(R.id.Song);
            vh.artist = (TextView) convertView.findViewById(R.id.Artist);
            vh.album = (TextView) convertView.findViewById(R.id.Album);
            vh.size = (TextView) convertView.findViewById(R.id.Size);
            convertView.setTag(vh);
        }

        SearchRowViewHolder vh = (SearchRowViewHolder) convertView.getTag();
        SongInfo song = getSongAt(pos);
        if (song != null) {
            // Row numbers are 1-based, so position 4 shows "5.".
            vh.rowNo.setText((pos + 1) + ".");
            vh.song.setText(song.title);
            vh.size.setText(song.size);
            String artist = song.artist;
            // An empty artist or album is shown as the UNKNOWN_ARTIST or UNKNOWN_ALBUM string
            // resource instead. Both fields must be non-null, since length is called on them.
            vh.artist.setText(artist.length() > 0 ? artist : activity
                    .getResources().getString(R.string.UNKNOWN_ARTIST));
            String album = song.album;
            vh.album.setText(album.length() > 0 ? album : activity
                    .getResources().getString(R.string.UNKNOWN_ALBUM));
        }
        return convertView;
    }

    public void addSong(SongInfo song) {
        // Every added song triggers a full list refresh.
        items.add(song);
        notifyDataSetChanged();
    }
}
