/*
 * Pairs bind and unbind per Context by storing one connection wrapper for each Context in a static
 * map. The service is started before binding with flags 0, so the binding does not create the
 * service itself. The static service reference is cleared once the last Context unbinds.
 */
package com.zenretia.gtmusic.newservice;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.zenretia.gtmusic.util.Logger;

import java.util.HashMap;

/**
 * You should use this class for interacting with the StreamingMediaPlaybackService.
 * 
 */
public class StreamingMediaPlaybackServiceHelper {

  public static StreamingMediaPlaybackService service = null;

  private static HashMap connections = new HashMap();


  public static boolean bind(Context context, ServiceConnection connection) {
    // start the service before binding to it
    context.startService(new Intent(context, StreamingMediaPlaybackService.class));

    ServiceConnectionWrapper c = new ServiceConnectionWrapper(connection);
    // Binding again from the same Context overwrites its entry, so unbind releases only the newest
    // wrapper.
    connections.put(context, c);

    return context.bindService(new Intent().setClass(context, StreamingMediaPlaybackService.class), c, 0);
  }

  public static void unbind(Context context) {
    // A Context that never bound, or has already unbound, finds no entry and is ignored.
    ServiceConnectionWrapper c = (ServiceConnectionWrapper) connections.remove(context);
    if (c != null) {
      context.unbindService(c);
      if (connections.isEmpty()) {
        Logger.logError("StreamingMediaPlaybackServiceHelper", "no one is interested in the StreamingMediaPlaybackService!!!");
        service = null;
      }
    }
  }

}
