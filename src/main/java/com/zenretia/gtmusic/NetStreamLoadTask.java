/*
 * Hands the streaming activity's static playlist to the streaming service in the background,
 * packed in a Bundle under the key "arraylist"; the service's static reference must already be
 * set, since it is dereferenced without a check.
 */
package com.zenretia.gtmusic;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackServiceHelper;

class NetStreamLoadTask extends AsyncTask<Void, Void, Void> {
    final NetStreamStarterActivity activity;
    
    NetStreamLoadTask(NetStreamStarterActivity a) {
        activity = a;
    }
    

    @Override
    protected Void doInBackground(Void... arg0) {
        // load all urls into the backend
        Bundle b = new Bundle();
        b.putSerializable("arraylist", NetStreamStarterActivity.playlistItems);
        StreamingMediaPlaybackServiceHelper.service.loadLinks(b, activity);
    return null;
    }
}
