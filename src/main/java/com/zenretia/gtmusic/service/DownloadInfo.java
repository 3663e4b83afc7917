package com.zenretia.gtmusic.service;

import android.content.Context;
import android.net.Uri;

import com.zenretia.gtmusic.data.DownloadsContract;

/**
 * Stores information about an individual download.
 */
public class DownloadInfo {
    /**
     * Volatile so a change made on one thread is seen by the others without locking.
     */
    public volatile boolean active;
    public int id;
    public String uri;
    public String hint;
    public String filePath;
    public String mimeType;
    public int visibility;
    public int status;
    public int numFailed;
    public int retryCount;
    public int retryDelay;
    public long lastMod;
    public int currentBytes;
    public int totalBytes;
    public String referer;
    public boolean scanned;

    /**
     * Puts the given values.
     */
    public DownloadInfo(int idx, String uriString, String hintString,
            String filePathString, String mimeTypeString,
            int visibilityInteger, int statusInteger, int retryCountInteger,
            int retryDelayInteger, int numFailedInteger, long lastModLong,
            int currentBytesInteger, int totalBytesInteger, String referer, 
            boolean scanned) {
        id = idx;
        uri = uriString;
        hint = hintString;
        filePath = filePathString;
        mimeType = mimeTypeString;
        visibility = visibilityInteger;
        status = statusInteger;
        retryCount = retryCountInteger;
        retryDelay = retryDelayInteger;
        numFailed = numFailedInteger;
        lastMod = lastModLong;
        currentBytes = currentBytesInteger;
        totalBytes = totalBytesInteger;
        this.referer = referer;
        this.scanned = scanned;
    }

    public void onSetUri(Uri uri, Context context) {
    }

    /**
     * @return the time at which this download will be retried.
     */
    public long getRetryTime() {
        // A stored retryDelay wins. Otherwise the delay is 30000 to 60000 ms times
        // 2^(retryCount-1); with retryCount 3 that is 120000 to 240000 ms after lastMod. Callers
        // handle retryCount 0 before this, since 1 << -1 is negative in int.
        if (retryDelay > 0) {
            return lastMod + retryDelay;
        }
        // A random delay of 30 to 60 seconds, doubled with each further retry.
        return lastMod + (DownloadHelper.random.nextInt(1001) + 1000) * 30 * (1 << (retryCount - 1));
    }

    /**
     * Returns whether this download (which the download manager hasn't seen yet)
     * should be started.
     */
    public boolean isReadyAt(long now) {
        // Visibility 1 excludes the download whatever its status.
        if (visibility == 1) {
            return false;
        }

        if (status == 0) {
            return true;
        }

        if (status == 191) {
            return true;
        }

        if (status == 190) {
            return true;
        }

        // Status 193 waits for the retry time unless no retry has been counted yet.
        if (status == 193) {
            if (this.retryCount == 0) {
                return true;
            }
            if (getRetryTime() < now) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns whether this download (which the download manager has seen)
     * should be retried.
     */
    public boolean canRetryAt(long now) {
        // Same rules as isReadyAt, except that status 190 is not accepted here.
        if (visibility == 1) {
            return false;
        }

        if (status == 0) {
            return true;
        }

        if (status == 191) {
            return true;
        }

        if (status == 193) {
            if (this.retryCount == 0) {
                return true;
            }
            if (getRetryTime() < now) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the given flag; no network restrictions are applied.
     */
    public boolean checkAllowed(boolean updateDatabase, boolean isMediaScan) {
        return updateDatabase;
    }

    /**
     * Running means not yet completed, as {@link DownloadsContract#isStatusCompleted(int)} tells.
     */
    public boolean isRunning() {
        return !DownloadsContract.isStatusCompleted(status);
    }
}
