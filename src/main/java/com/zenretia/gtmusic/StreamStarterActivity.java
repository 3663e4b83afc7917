/*
 * Shows a loading screen while a track or stream starts, and forwards to PlayerActivity when the
 * homebutton or notification extra is true. The static helpers pack the url, tags and lyric url
 * into extras. start also adds the song id list and position, and createIntent returns the intent
 * without launching it. While resumed, the activity is bound to the music service through a
 * StreamServiceConnection. On pause it stops the service if nothing is playing, unregisters
 * stopReceiver and unbinds.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zenretia.gtmusic.service.MusicUtils;

public class StreamStarterActivity extends Activity {

    BroadcastReceiver stopReceiver = new StreamStarterReceiver(this);

    /**
     * Always sets homebutton and notification to false, so onCreate shows the loading screen
     * rather than forwarding.
     */
    public static void start(Context context, String url, String song, String artist, String album, String lyricurl, long[] songlist, int position) {
        final Intent intent = new Intent(context, StreamStarterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("song", song);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("lyricurl", lyricurl);
        intent.putExtra("notification", false);
        intent.putExtra("homebutton", false);
        intent.putExtra("songlist", songlist);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static void startStream(Context context, String url, String song, String artist, String album, String lyricurl, boolean homebutton) {
        final Intent intent = new Intent(context, StreamStarterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("song", song);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("lyricurl", lyricurl);
        intent.putExtra("notification", false);
        intent.putExtra("homebutton", homebutton);
        context.startActivity(intent);

    }

    /**
     * Carries no song list, position or homebutton; a true notification argument makes onCreate
     * forward to PlayerActivity.
     */
    public static Intent createIntent(Context context, String url, String song,
            String artist, String album, String lyricurl, boolean notification) {
    	final Intent intent = new Intent(context, StreamStarterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("song", song);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("lyricurl", lyricurl);
        intent.putExtra("notification", notification);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        
        // finish does not end onCreate, so the layout setup below still runs after forwarding; the
        // copied intent keeps every extra.
        if (extras.getBoolean("homebutton", false)) {
        	final Intent intent = new Intent(getIntent());
            intent.setClass(this, PlayerActivity.class);
            startActivity(intent);
            finish();
        }

        if (extras.getBoolean("notification", false)) {
        	final Intent intent = new Intent(getIntent());
            intent.setClass(this, PlayerActivity.class);
            startActivity(intent);
            finish();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.streamstarter);
        
        TextView streamloading = (TextView) findViewById(R.id.streamloading);
        final Uri uri = Uri.parse(extras.getString("url"));
        // A local path such as /sdcard/a.mp3 parses to a URI with no host, so the window is
        // hidden; an http url instead shows its host in the loading text.
        if (uri.getHost() == null)
            setVisible(false);
        else
            streamloading.setText(getString(R.string.streamloadingtext, uri.getHost()));
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicUtils.bindToService(this, new StreamServiceConnection(this));
    }

    @Override
    public void onPause() {
        // Stops the service only when it is not playing, so a track that has already started keeps
        // playing after this screen leaves.
        if (MusicUtils.service != null && !MusicUtils.service.isPlaying()) {
            MusicUtils.service.stop();
        }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch absorbs that.
            unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            // no big issue
        }
        try {
            MusicUtils.unbindFromService(this);
        } catch (Exception e) {
        }
        super.onPause();
    }


}
