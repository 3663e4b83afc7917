/*
 * Formats song list cells from a cursor. Name, artist and album columns pass through
 * AppUtils.reencodeGbk, and the length column becomes a time string. Other views fall back to
 * SimpleCursorAdapter's default binding.
 */
package com.zenretia.gtmusic;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenretia.gtmusic.util.AppUtils;

class SongsViewBinder implements SimpleCursorAdapter.ViewBinder {

    final SongsActivity activity;
    SongsViewBinder(SongsActivity activity) {
        this.activity = activity;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (view.getId() == R.id.tv_song_name || view.getId() == R.id.tv_artist_name || view.getId() == R.id.tv_album_name) {
            String songname = cursor.getString(columnIndex);
            ((TextView) view).setText(AppUtils.reencodeGbk(songname));
            return true;
        } else if (view.getId() == R.id.tv_length) {
            // The column holds milliseconds, and integer division gives whole seconds; tracks
            // under an hour use the short format. For 185000 ms the arguments are 0, 3, 3, 185 and
            // 5.
            int trackLength = cursor.getInt(columnIndex) / 1000;
            String durationformat = activity.getString(trackLength < 3600 ? R.string.durationformatshort : R.string.durationformatlong);
            // The builder and argument array are static and shared by every row, so binding must
            // not run on two threads at once.
            SongsActivity.formatBuilder.setLength(0);
            final Object[] timeArgs = SongsActivity.formatArgs;
            timeArgs[0] = trackLength / 3600;
            timeArgs[1] = trackLength / 60;
            timeArgs[2] = (trackLength / 60) % 60;
            timeArgs[3] = trackLength;
            timeArgs[4] = trackLength % 60;
            String trackstring = SongsActivity.formatter.format(durationformat, timeArgs).toString();
            ((TextView) view).setText(trackstring);
            return true;
        }
        return false;
    }
}
