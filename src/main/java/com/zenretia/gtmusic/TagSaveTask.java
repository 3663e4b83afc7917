/*
 * Writes the title, artist and album typed in EditActivity into the audio file's tag with
 * jaudiotagger, away from the main thread. First, onPreExecute shows a non-cancelable progress
 * dialog and copies the path and the three inputs into fields, replacing empty inputs with
 * "Unknow". Next, saveTags reads only those fields in the background. Last, applyResult runs on
 * the main thread to update the media store and refresh the activity's views. The fields carry
 * data from one phase to the next, and views are touched only in the main-thread phases.
 */
package com.zenretia.gtmusic;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zenretia.gtmusic.util.AppUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import java.io.File;

class TagSaveTask extends AsyncTask<Void, Void, Boolean> {

    final EditActivity activity;
    /**
     * Set in onPreExecute and read by both saveTags and applyResult.
     */
    String filePath;

    String title;
    String artist;
    String album;
    String genre;

    ProgressDialog progressDialog;

    TagSaveTask(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveTagsInBackground(params);
    }

    /**
     * doInBackground routes through this method to saveTags; the params are not used.
     */
    protected Boolean saveTagsInBackground(Void[] params) {
        return saveTags();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        applyResult(result);
    }

    /**
     * The dialog is dismissed and the views refreshed only on success. The activity finishes only
     * while saveTaskRef is still set.
     */
    protected void applyResult(Boolean result) {
        // saveTags returns true on every path, so this branch runs after each save attempt,
        // including one whose write threw an exception.
        if (result) {
            activity.updateMediaStore(filePath, title, artist, album);
            if (title != null) {
                // The views get text passed through AppUtils.reencodeGbk, while the tag and the
                // media store get the string unchanged.
                activity.oldTitleView.setText(AppUtils.reencodeGbk(title));
                activity.titleInput.setText(AppUtils.reencodeGbk(title));
            }
            if (artist != null) {
                activity.oldArtistView.setText(AppUtils.reencodeGbk(artist));
                activity.artistInput.setText(AppUtils.reencodeGbk(artist));
            }
            if (album != null) {
                activity.oldAlbumView.setText(AppUtils.reencodeGbk(album));
                activity.albumInput.setText(AppUtils.reencodeGbk(album));
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // The weak reference is cleared and set to null before finish, so the activity holds no
        // handle on the finished task.
        if (activity.saveTaskRef != null) {
            activity.saveTaskRef.clear();
            activity.saveTaskRef = null;
            activity.finish();
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Tag");
        progressDialog.setMessage("Please waiting....");
        progressDialog.setIndeterminate(true);
        // Because the dialog cannot be cancelled, back does not dismiss it; only applyResult does.
        progressDialog.setCancelable(false);
        progressDialog.show();

        filePath = activity.currentPath;
        title = activity.titleInput.getText().toString();
        // An empty input becomes "Unknow"; for example, a cleared artist field writes "Unknow" as
        // the artist.
        if (title == null || title.equals("")) {
            title = "Unknow";
        }
        artist = activity.artistInput.getText().toString();
        if (artist == null || artist.equals("")) {
            artist = "Unknow";
        }
        album = activity.albumInput.getText().toString();
        if (album == null || album.equals("")) {
            album = "Unknow";
        }
    }

    boolean saveTags() {

        /** Fresh File Tag */
        try {
            // getTag returns null for a file without a tag, and that selects the branch that
            // builds a new ID3v2.4 tag.
            AudioFile audioFile = AudioFileIO.read(new File(filePath));
            Tag mp3tag = audioFile.getTag();
            if (mp3tag == null) {
                ID3v24Tag newTag = new ID3v24Tag();
                newTag.setField(FieldKey.TITLE, title);
                newTag.setField(FieldKey.ARTIST, artist);
                newTag.setField(FieldKey.ALBUM, album);
                // genre is never set, and the library refuses a null value.
                if (genre != null) {
                    newTag.setField(FieldKey.GENRE, genre);
                }
                audioFile.setTag(newTag);
                audioFile.commit();
            }
            else {
                // An existing tag is edited in place, so any other fields it already holds are
                // kept.
                mp3tag.setField(FieldKey.TITLE, title);
                mp3tag.setField(FieldKey.ARTIST, artist);
                mp3tag.setField(FieldKey.ALBUM, album);
                if (genre != null) {
                    mp3tag.setField(FieldKey.GENRE, genre);
                }
                audioFile.commit();
            }
        } catch (Exception e) {
            // Tag write failures are ignored
        }
        return true;
    }
}
