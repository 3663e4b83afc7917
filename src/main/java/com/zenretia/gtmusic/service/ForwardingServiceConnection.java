/*
 * Publishes the bound service in the static MusicUtils.service when the connection comes up and
 * clears it when it drops, passing each event on to the optional delegate.
 */
package com.zenretia.gtmusic.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps {@link MusicUtils#service} up to date and forwards the events to an optional delegate.
 */
class ForwardingServiceConnection implements ServiceConnection {
	ServiceConnection delegate;

	ForwardingServiceConnection(ServiceConnection delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onServiceConnected(ComponentName comp, IBinder binder) {
		// The cast requires the binder to be a ServiceBinder; any other binder throws
		// ClassCastException.
		MusicUtils.service = ((ServiceBinder) binder).getService();
		if (delegate != null) {
			delegate.onServiceConnected(comp, binder);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName comp) {
		if (delegate != null) {
			delegate.onServiceDisconnected(comp);
		}
		// Cleared only after the delegate runs, so the delegate still sees the old service.
		MusicUtils.service = null;
	}
}
