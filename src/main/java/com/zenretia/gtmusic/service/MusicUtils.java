/*
 * Static helpers for clients of PlaybackService: binding and unbinding per Context, starting a
 * track list, and formatting durations. The public service field is shared static state. It is
 * reset to null when the last tracked binding is removed, and while it is null playAll only shows
 * a toast.
 */
package com.zenretia.gtmusic.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.Toast;

import com.zenretia.gtmusic.R;
import com.zenretia.gtmusic.util.Logger;

import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class MusicUtils {
    public static PlaybackService service = null;
    /**
     * Keyed by Context so each caller unbinds its own connection. Binding twice from one Context
     * replaces the stored entry.
     */
    private static HashMap connections = new HashMap();
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];

    public static boolean bindToService(Context context, ServiceConnection callback) {
        context.startService(new Intent(context, PlaybackService.class));
        ForwardingServiceConnection param = new ForwardingServiceConnection(callback);
        connections.put(context, param);
        // With flags 0 the bind does not create the service; the startService call above does, so
        // unbinding alone does not destroy it.
        return context.bindService(new Intent().setClass(context, PlaybackService.class), param, 0);
    }

    public static void unbindFromService(Context context) {
        ForwardingServiceConnection param = (ForwardingServiceConnection) connections.remove(context);
        if (param != null) {
            context.unbindService(param);
            if (connections.isEmpty()) {
                service = null;
            }
        }
    }

    public static void playAll(Context context, long[] list, int position, boolean force_shuffle) {
        Logger.logError("MusicUtils", "start playing");
        if (list.length == 0 || service == null) {
            if (service == null) {
                Logger.logError("PlaybackServiceHelper", "service is null");
            }
            if (list.length == 0) {
                Logger.logError("PlaybackServiceHelper", "attempt to play empty song list");
            }
            Toast.makeText(context, context.getString(R.string.emptyplaylist, new Object[]{Integer.valueOf(list.length)}), Toast.LENGTH_SHORT).show();
            return;
        }
        if (force_shuffle) {
            service.setShuffleMode(1);
        }
        long audioId = service.getAudioId();
        int queuePosition = service.getQueuePosition();
        // If the requested track is already current at the same queue position and the queue
        // equals list, playback resumes without reopening. For example, with position 2, queue
        // position 2, the same id and an equal array, only play is called.
        if (position != -1 && queuePosition == position && audioId == list[position]
                && Arrays.equals(list, service.getQueue())) {
            service.play();
        } else {
            int start = position >= 0 ? position : 0;
            // When shuffle is forced, -1 is passed instead of the start index, which is clamped to
            // at least 0.
            service.open(list, force_shuffle ? -1 : start);
            service.play();
        }
    }

    public static String makeTimeString(Context ctx, long secs) {
        String durationformat;
        // Under 3600 seconds the short format resource is used; from one hour up, the long one.
        if (secs < 3600) {
            durationformat = ctx.getString(R.string.durationformatshort);
        } else {
            durationformat = ctx.getString(R.string.durationformatlong);
        }
        formatBuilder.setLength(0);
        // All five values are supplied and the format resource picks the ones it uses. For
        // example, 3725 s gives 1 hour, 62 total minutes, 2 minutes past the hour, 3725, and 5
        // seconds.
        formatArgs[0] = Long.valueOf(secs / 3600);
        formatArgs[1] = Long.valueOf(secs / 60);
        formatArgs[2] = Long.valueOf((secs / 60) % 60);
        formatArgs[3] = Long.valueOf(secs);
        formatArgs[4] = Long.valueOf(secs % 60);
        return formatter.format(durationformat, formatArgs).toString();
    }
}
