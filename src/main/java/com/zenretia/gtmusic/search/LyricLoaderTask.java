/*
 * Fetches album art off the UI thread. doInBackground reads the album info XML for params[0] and
 * params[1], keeps the last non-empty album image url and downloads it. onPostExecute then hands a
 * non-null bitmap to the callback on the UI thread. The task must be executed with at least two
 * strings.
 */
package com.zenretia.gtmusic.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zenretia.gtmusic.util.LastFmUrls;
import com.zenretia.gtmusic.util.NetUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Run with the artist and the album: looks the album up on Last.fm and hands its largest picture
 * to the callback, or nothing when none is found.
 */
public class LyricLoaderTask extends AsyncTask<String, Void, Bitmap> {
    private final PlayerCallback callback;

    public LyricLoaderTask(Context context, PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String info = NetUtils.fetchString(LastFmUrls.albumInfoUrl(params[0], params[1]));
        String imageUrl = null;
        // The pictures come smallest first, so the last one named is the largest.
        for (Element image : Jsoup.parse(info, "", Parser.xmlParser()).select("album > image")) {
            // Empty image entries are skipped, so a blank entry at the end does not wipe out the
            // last real url.
            if (image.text().length() > 0) {
                imageUrl = image.text();
            }
        }
        // With no usable url no download is tried, and onPostExecute then never calls the
        // callback.
        return imageUrl == null ? null : NetUtils.downloadBitmap(imageUrl);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && callback != null) {
            callback.setAlbumArt(bitmap);
        }
    }
}
