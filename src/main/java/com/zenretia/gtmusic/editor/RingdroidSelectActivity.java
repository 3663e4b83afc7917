/*
 * Lists the music on external storage sorted by title, showing title and artist in each row.
 * Tapping a song opens RingdroidEditActivity on that song's file path.
 */
package com.zenretia.gtmusic.editor;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the device's music; a tap opens the ringtone editor on that file.
 */
public class RingdroidSelectActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IS_MUSIC=1 keeps only rows flagged as music. DATA is queried but not shown, because
        // onListItemClick needs it.
        Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA },
                MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE_KEY);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
                new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        // DATA holds the file system path, which the editor opens with RandomAccessFile and
        // MediaPlayer.
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        // The path is passed as the intent data, and the editor reads it back with getDataString.
        startActivity(new Intent(this, RingdroidEditActivity.class).setData(Uri.parse(path)));
    }
}
