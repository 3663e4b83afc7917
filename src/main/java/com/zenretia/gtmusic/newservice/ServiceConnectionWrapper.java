/*
 * Wraps a caller's ServiceConnection so the helper's static service field follows the binding. The
 * field is set before the caller hears of a connection and cleared after the caller hears of a
 * disconnect; a null delegate is allowed.
 */
package com.zenretia.gtmusic.newservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionWrapper implements ServiceConnection {

  ServiceConnection delegate;
  ServiceConnectionWrapper(ServiceConnection c) {
    delegate = c;
  }
    
  @Override
  public void onServiceConnected(ComponentName className, IBinder obj) {
    // The cast expects the binder to be a ServiceBinder; any other IBinder throws
    // ClassCastException.
    StreamingMediaPlaybackServiceHelper.service = ((ServiceBinder) obj).getService();
    if (delegate != null) {
      delegate.onServiceConnected(className, obj);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    if (delegate != null) {
      delegate.onServiceDisconnected(className);
    }
    StreamingMediaPlaybackServiceHelper.service = null;
  }

}
