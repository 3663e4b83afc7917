package com.zenretia.gtmusic.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;

import com.zenretia.gtmusic.data.DownloadsContract;
import com.zenretia.gtmusic.util.Logger;

/**
 * Thread which manage the whole download queue and keep track of it
 */
class DownloadUpdateThread extends Thread {
    final DownloadService service;

    public DownloadUpdateThread(final DownloadService service) {
        super("Download Service");
        this.service = service;
    }

    /**
     * Synchronizes the service's download list with the content provider until no update is
     * pending, then stops the service if idle and schedules the next wake-up.
     */
    @Override
    public void run() {
        // Background priority keeps this bookkeeping from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        boolean busy = false;
        long wakeUp = Long.MAX_VALUE;

        while (true) {
            // Locked so the pending-update flag and the thread's exit don't race
            synchronized (this.service) {
                // The service must have registered this thread as updateThread. Any other value
                // means two loops are running.
                if (this.service.updateThread != this) {
                    throw new IllegalStateException("multiple UpdateThreads in DownloadService");
                }
                // The loop exits only when no update is pending. Checking the flag and clearing
                // updateThread happen under one lock.
                if (!this.service.pendingUpdate) {
                    this.service.updateThread = null;
                    // busy comes from the previous pass. The service stops only if that pass found
                    // nothing active, unscanned or due now.
                    if (busy == false) {
                        this.service.stopSelf();
                    }
                    if (wakeUp != Long.MAX_VALUE) {
                        AlarmManager alarms = (AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE);
                        if (alarms == null) {
                            Logger.logError("sampleapp", "couldn't get alarm manager");
                        } else {
                            Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_WAKEUP");
                            intent.setClassName(this.service, DownloadReceiver.class.getName());
                            // The earliest delay from nextAction becomes an absolute RTC time
                            // here. FLAG_ONE_SHOT lets the PendingIntent fire only once.
                            alarms.set(AlarmManager.RTC_WAKEUP, wakeUp + System
                                    .currentTimeMillis(), PendingIntent
                                    .getBroadcast(this.service, 0, intent,
                                            PendingIntent.FLAG_ONE_SHOT));
                        }
                    }
                    this.service.threadData = null;
                    this.service.threadExtras = null;
                    return;
                }
                // Cleared before the pass, so a change arriving during the pass sets it again and
                // forces another loop.
                this.service.pendingUpdate = false;
            }

            boolean networkAvailable = DownloadHelper.hasNetwork(this.service);
            boolean isRoaming = DownloadHelper.isRoaming(this.service);
            long now = System.currentTimeMillis();

            Cursor cursor = this.service.getContentResolver().query(DownloadsContract.CONTENT_URI,
                    null, null, null, "_id");
            if (cursor == null) {
                return;
            }

            // Count how many downloads are currently running in the queue
            int numDownloading = 0;
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                // Queued rows count toward the limit of three checked below.
                if (DownloadsContract.isStatusQueued(status)) {
                    numDownloading++;
                }
                cursor.moveToNext();
            }

            cursor.moveToFirst();
            int bound = 0;
            boolean scan = false;
            busy = false;
            wakeUp = Long.MAX_VALUE;
            boolean cursorIsAfterLast = cursor.isAfterLast();
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            // The rows (ordered by _id) and the download list are walked together, and the list is
            // expected to stay in id order. Example: list ids 2,5 and rows 3,5 delete 2, insert 3
            // at index 0, then update 5.
            while (!cursorIsAfterLast || bound < this.service.downloads.size()) {
                if (cursorIsAfterLast) {
                    // No more rows in the cursor: remove the remaining downloads from the list
                    if (this.service.shouldScanFile(bound) && this.service.mediaScanner.isConnected()) {
                        this.service.mediaScanner.scanDownload(null, bound);
                    }
                    this.service.deleteDownload(bound);
                    // There is no bound++ here, so the loop ends only once the list has shrunk to
                    // bound.
                    continue;
                }
                int id = cursor.getInt(idColumn);

                if (bound == this.service.downloads.size()) {
                    // This new download from the content provider is not on the current list.
                    // Add it if needed.
                    if (this.service.insertDownload(cursor, bound, networkAvailable, isRoaming, now,
                            numDownloading < 3)) {
                        numDownloading++;
                    }
                } else {
                    int arrayId = this.service.downloads.get(bound).id;

                    if (arrayId < id) {
                        // This download no longer exists in the cursor.
                        // Remove it from the list; the next iteration handles the same row again.
                        if (this.service.shouldScanFile(bound) &&
                                this.service.mediaScanner.isConnected()) {
                            this.service.mediaScanner.scanDownload(null, bound);
                        }
                        this.service.deleteDownload(bound);
                        continue;
                    }

                    else if (arrayId == id) {
                        if (this.service.updateDownload(cursor, bound,
                                networkAvailable, isRoaming, now,
                                numDownloading < 3)) {
                            numDownloading++;
                        }
                    }

                    else {
                        // This new download from the content provider is not on the current
                        // list. Add it if needed.
                        if (this.service.insertDownload(cursor, bound,
                                networkAvailable, isRoaming, now,
                                numDownloading < 3)) {
                            numDownloading++;
                        }
                    }
                }
                // A file that can't be scanned now keeps the service busy and asks for the scanner
                // to be connected.
                if (this.service.shouldScanFile(bound)) {
                    if (!this.service.mediaScanner.isConnected() ||
                            !this.service.mediaScanner.scanDownload(cursor, bound)) {
                        scan = true;
                        busy = true;
                    }
                }
                if (this.service.isActive(bound)) {
                    busy = true;
                }

                // Keep the earliest pending action as the next wake-up time
                long next = this.service.nextAction(bound, now);
                // 0 means act now and keeps the service alive. Negative values are ignored, and
                // positive ones keep the earliest.
                if (next == 0) {
                    busy = true;
                } else if (next > 0 && next < wakeUp) {
                    wakeUp = next;
                }

                bound++;
                cursor.moveToNext();
                cursorIsAfterLast = cursor.isAfterLast();
            }

            // Refresh the notification bar
            this.service.notifier.refresh();

            if (scan) {
                // Connect the media scanner while files are waiting to be scanned
                if (!this.service.mediaScanner.isConnected()) {
                    this.service.mediaScanner.connect();
                }
            } else {
                // With nothing left to scan, the scanner connection is dropped.
                this.service.mediaScanner.disconnect();
            }

            cursor.close();
        }
    }
}
