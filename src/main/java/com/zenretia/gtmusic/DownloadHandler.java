/*
 * Any message, whatever its code, makes DownloadActivity rerun queryDownloads through the
 * adapter's asynchronous query handler.
 */
package com.zenretia.gtmusic;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
    final DownloadActivity activity;

    DownloadHandler(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.queryDownloads(activity.adapter.getQueryHandler());
    }
}
