/*
 * Routes a play request to the streaming playback service; static helpers pack url, song, artist,
 * album and flags into an Intent aimed at this activity. onCreate forwards requests flagged
 * homebutton or notification, with all extras, to SearchMusicPlayerActivity. Otherwise it shows a
 * buffering screen, hidden for URIs without a host, and puts the single song into the static
 * playlistItems. onResume binds the service through StreamingMediaPlaybackServiceHelper. onPause
 * stops it only when not playing, the back key always stops it, and both unregister stateReceiver
 * and unbind.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackServiceHelper;
import com.zenretia.gtmusic.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class NetStreamStarterActivity extends Activity {
    int startMode;

    /**
     * A true homeButton makes onCreate forward the intent to SearchMusicPlayerActivity;
     * notification is always false here.
     */
    public static void startStreamWithHomeButton(
    		Context context,
    		String url,
    		String title,
    		String artist,
    		String album,
    		boolean homeButton) {
    	Intent intent = new Intent(context, NetStreamStarterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("song", title);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("notification", false);
        intent.putExtra("homebutton", homeButton);
    	context.startActivity(intent);
    }

    /**
     * Sets no homebutton extra, so getBoolean in onCreate reads false and the request is handled
     * here.
     */
    public static void startStreamNoNotify(
    		Context context,
    		String url,
    		String title,
    		String artist,
    		String album) {
    	Intent intent = new Intent(context, NetStreamStarterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("song", title);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("notification", false);
    	context.startActivity(intent);
    }
    
    /**
     * The only builder that adds lyricurl, and the caller must start the intent. streamed becomes
     * the notification flag, so true forwards to SearchMusicPlayerActivity.
     */
    public static Intent createStreamIntent(
    		Context context,
    		String url,
    		String title,
    		String artist,
    		String album,
    		String lyricurl,
    		boolean streamed) {
    	Intent intent = new Intent(context, NetStreamStarterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("song", title);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("lyricurl", lyricurl);
        intent.putExtra("notification", streamed);
    	return intent;
    }
    
    static ArrayList playlistItems;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Bundle bundle = getIntent().getExtras();

        if (bundle.getBoolean("homebutton")) {
        	// The copy keeps every extra. finish() only schedules closing, so the rest of onCreate
        	// still runs afterwards.
        	Intent intent = new Intent(getIntent());
    		intent.setClass(this, SearchMusicPlayerActivity.class);
    		startActivity(intent);
            finish();
        }

        if (bundle.getBoolean("notification")) {
        	Intent intent = new Intent(getIntent());
    		intent.setClass(this, SearchMusicPlayerActivity.class);
    		startActivity(intent);
            finish();
        }

        //ボリュームコントロール
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must precede setContentView; requestWindowFeature throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.streamstarter);

        TextView tv = (TextView) findViewById(R.id.streamloading);

        Uri uri = Uri.parse(bundle.getString("url"));
        // A plain path such as /sdcard/a.mp3 has no host and hides the window; an http URL with a
        // host shows the buffering text.
        if (uri.getHost() == null) {
    		setVisible(false);
        } else {
        	tv.setText(getString(R.string.streambuffuring));
        }

        // 再生する曲だけのプレイリストを作成
        playlistItems = new ArrayList();
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("name", bundle.getString("song"));
		item.put("artist", bundle.getString("artist"));
		item.put("url", bundle.getString("url"));
		// Fixed size and duration strings, not taken from the intent.
		item.put("size", "100");
		item.put("duration", "200");
		playlistItems.add(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new NetStreamServiceConnection is made on each resume; onPause undoes the binding.
        StreamingMediaPlaybackServiceHelper.bind(this, new NetStreamServiceConnection(this));
    }

    @Override
    public void onPause() {
        if (StreamingMediaPlaybackServiceHelper.service != null) {
            if (!StreamingMediaPlaybackServiceHelper.service.isPlaying()) {
            	StreamingMediaPlaybackServiceHelper.service.stop();
            }
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The empty catch absorbs it, and the unbind is guarded the same way.
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) { }        
        try {
            StreamingMediaPlaybackServiceHelper.unbind(this);
        } catch (Exception e) { }

        super.onPause();
    }
    
	BroadcastReceiver stateReceiver = new NetStreamReceiver(this);
    
    NetStreamLoadTask loadTask;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean defaultbehavior = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			// The pending load task is cancelled and the field cleared before the service is
			// stopped.
			if (loadTask != null) {
				Logger.logError("async","async");
				loadTask.cancel(true);
				loadTask = null;
			}

			// Unlike onPause, back stops the service even while it is playing, and also calls
			// stopSelf.
			if (StreamingMediaPlaybackServiceHelper.service != null) {
				StreamingMediaPlaybackServiceHelper.service.stop();
				StreamingMediaPlaybackServiceHelper.service.stopSelf();
			}

			try {
				unregisterReceiver(stateReceiver);
			} catch (Exception e) { }

			try {
				StreamingMediaPlaybackServiceHelper.unbind(this);
			} catch (Exception e) { }
		} else {
			defaultbehavior = super.onKeyDown(keyCode, event);
		}

		// True for back, so the key is consumed once the activity finishes; other keys return the
		// superclass result.
		return defaultbehavior;
	}
}
