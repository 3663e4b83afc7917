package com.zenretia.gtmusic;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zenretia.gtmusic.util.AppUtils;

import java.io.File;

/**
 * Writes the title, artist, album and genre tags to the file at activity.currentPath off the UI
 * thread.
 */
class TagSaveTask extends AsyncTask<Void, Void, Boolean> {

    final EditActivity activity;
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

    protected Boolean saveTagsInBackground(Void[] params) {
        return saveTags();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        applyResult(result);
    }

    /**
     * The dialog is dismissed and the views refreshed only on success. The activity finishes only
     * while contextRef is still set.
     */
    protected void applyResult(Boolean result) {
        if (result) {
            activity.updateMp3File(filePath, title, artist, album);
            if (title != null) {
                // The old-value label and the input are both set from the GBK re-encoded text.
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
        if (activity.contextRef != null) {
            activity.contextRef.clear();
            activity.contextRef = null;
            activity.finish();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread, so the inputs are read here before the background work starts.
        final EditActivity context = activity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Tag");
        progressDialog.setMessage("Please waiting....");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        filePath = activity.currentPath;
        title = activity.titleInput.getText().toString();
        // An empty field is saved as "Unknow".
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

    /**
     * Updates the existing tag when there is one; otherwise builds a new tag with the same four
     * fields.
     */
    boolean saveTags() {

        /** Fresh File Tag */
        try {
            a.a.a.a_2 audioFile = a.a.a.b_2.a(new File(filePath));
            a.a.d.i mp3tag = audioFile.d();
            if (mp3tag == null) {
                a.a.d.d.ao newTag = new a.a.d.d.ao();
                newTag.b(a.a.d.c_2.TITLE, title);
                newTag.b(a.a.d.c_2.ARTIST, artist);
                newTag.b(a.a.d.c_2.ALBUM, album);
                newTag.b(a.a.d.c_2.GENRE, genre);
                audioFile.a(newTag);
                audioFile.a();
            }
            else {
                mp3tag.a(a.a.d.c_2.TITLE, title);
                mp3tag.a(a.a.d.c_2.ARTIST, artist);
                mp3tag.a(a.a.d.c_2.ALBUM, album);
                mp3tag.a(a.a.d.c_2.GENRE, genre);
                audioFile.a();
            }
        } catch (Exception e) {
            // Tag write failures are ignored
        }
        // Exceptions are swallowed and true is still returned, so the caller always treats the
        // save as successful.
        return true;
    }
}
