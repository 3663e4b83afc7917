/*
 * Reacts to the streaming service's broadcasts for the stream starter activity, and every branch
 * ends by finishing that activity. Two failure actions only show a toast. Three error actions also
 * cancel the load task, stop the service, unregister the receiver and unbind. Any other action
 * starts the player screen with the song details from the activity's own launching intent.
 */
package com.zenretia.gtmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackServiceHelper;
import com.zenretia.gtmusic.util.Logger;

class NetStreamReceiver extends BroadcastReceiver{
    final NetStreamStarterActivity activity;
    
    NetStreamReceiver(NetStreamStarterActivity a) {
        activity = a;
    }
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These two branches do not stop the service, unregister or unbind before finishing.
            if (action.equals("com.zenretia.gtmusicstreaming_.loaderror")) {
                Toast errorToast = Toast.makeText(activity, "Fail. Try others", Toast.LENGTH_LONG);
                errorToast.show();
                Logger.logError(NetStreamReceiver.this.getClass().getName(), "about to quit 4");
                activity.finish();
            } else if (action.equals("com.zenretia.gtmusicstreaming_playbackcomplete")) {
                String errorMsg = activity.getString(R.string.fail_to_start_stream);
                Toast errorToast = Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT);
                errorToast.show();
                Logger.logError(NetStreamReceiver.this.getClass().getName(), "about to quit 5");
                activity.finish();
            } else if (action.equals("com.zenretia.gtmusic.URL_ERROR")) {
                if (activity.loadTask != null) {
                    Logger.logError("async", "async");
                    // The load task is cancelled with interrupt and the field is cleared, so a
                    // later error broadcast finds null and skips this step.
                    activity.loadTask.cancel(true);
                    activity.loadTask = null;
                }                
                if (StreamingMediaPlaybackServiceHelper.service != null) {
                    // The null check lets this branch run even when no service reference is held.
                    StreamingMediaPlaybackServiceHelper.service.stop();
                    StreamingMediaPlaybackServiceHelper.service.stopSelf();
                }
                try {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is not
                    // registered; the empty catch lets the teardown go on to unbind and finish.
                    activity.unregisterReceiver(activity.stateReceiver);
                } catch (Exception e) {
                }
                try {
                    StreamingMediaPlaybackServiceHelper.unbind(activity);
                } catch (Exception e) {
                }
                activity.finish();
            } else if (action.equals("com.zenretia.gtmusic.MEDIAPLAYER_ERROR_")) {
                // This is the same teardown as the branch above, in the same order: cancel the
                // task, stop the service, unregister, unbind, finish.
                if (activity.loadTask != null) {
                    Logger.logError("async", "async");
                    activity.loadTask.cancel(true);
                    activity.loadTask = null;
                }
                if (StreamingMediaPlaybackServiceHelper.service != null) {
                    StreamingMediaPlaybackServiceHelper.service.stop();
                    StreamingMediaPlaybackServiceHelper.service.stopSelf();
                }
                try {
                    activity.unregisterReceiver(activity.stateReceiver);
                } catch (Exception e) {
                }
                try {
                    StreamingMediaPlaybackServiceHelper.unbind(activity);
                } catch (Exception e) {   
                }
                activity.finish();
            } else if (action.equals("com.zenretia.gtmusic.ERROR_UPDATE_LOAD")) {
                // A third error action with the identical teardown sequence.
                if (activity.loadTask != null) {
                    Logger.logError("async", "async");
                    activity.loadTask.cancel(true);
                    activity.loadTask = null;
                }
                if (StreamingMediaPlaybackServiceHelper.service != null) {
                    StreamingMediaPlaybackServiceHelper.service.stop();
                    StreamingMediaPlaybackServiceHelper.service.stopSelf();
                }
                try {
                    activity.unregisterReceiver(activity.stateReceiver);
                } catch (Exception e) {
                }
                try {
                    StreamingMediaPlaybackServiceHelper.unbind(activity);
                } catch (Exception e) {
                }
                activity.finish();
            } else {
            
                // With the filter set up in the service connection, the actions left for this
                // branch are async open complete and preload complete. The details come from the
                // intent that started the activity, not from this broadcast, so that intent must
                // carry extras.
                Bundle extras = activity.getIntent().getExtras();
                if (action.equals("com.zenretia.gtmusicstreaming_.preloadcomplete")) {
                    // Only on preload complete is the track info pushed to the service before the
                    // player starts.
                    if (StreamingMediaPlaybackServiceHelper.service != null)
                        StreamingMediaPlaybackServiceHelper.service.setTrackInfo(extras.getString("song"), extras.getString("artist"), extras.getString("album"));
                }
                // Starts the player screen with the URL, title, artist, album and lyric URL, then
                // closes this starter activity.
                SearchMusicPlayerActivity.startPlayer(activity, extras.getString("url"),
                    extras.getString("song"),
                    extras.getString("artist"),
                    extras.getString("album"),
                    extras.getString("lyricurl"));
                activity.finish();
            } 
        }
}
