/*
 * Binder holding a PlaybackService, so a client can get the instance directly through getService.
 */
package com.zenretia.gtmusic.service;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final PlaybackService service;

    public ServiceBinder(PlaybackService svc) {
        this.service = svc;
    }

    public PlaybackService getService() {
        return service;
    }
}
