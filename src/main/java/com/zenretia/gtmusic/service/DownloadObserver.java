/*
 * Forwards every change notification on the observed content to the download service as an update
 * request. The Handler made in the constructor ties delivery to the constructing thread's looper.
 */
package com.zenretia.gtmusic.service;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Requests a download update whenever the observed content changes.
 */
class DownloadObserver extends ContentObserver {
    final DownloadService service;

    public DownloadObserver(final DownloadService service) {
        super(new Handler());
        this.service = service;
    }

    @Override
    public void onChange(final boolean selfChange) {
        service.requestUpdate();
    }
}
