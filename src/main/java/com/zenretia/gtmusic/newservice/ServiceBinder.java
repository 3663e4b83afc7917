/*
 * The binder returned by StreamingMediaPlaybackService.onBind, so that clients in the same process
 * can call the service's methods directly.
 */
package com.zenretia.gtmusic.newservice;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final StreamingMediaPlaybackService service;

    public ServiceBinder(StreamingMediaPlaybackService svc) {
        this.service = svc;
    }

    /**
     * Hands bound clients the service instance directly.
     */
    public StreamingMediaPlaybackService getService() {
        return service;
    }
}
