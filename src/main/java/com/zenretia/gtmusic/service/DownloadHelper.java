/*
 * Builds the target file for a download and answers storage and network questions for the download
 * service. openDownloadFile gets a base name from chooseFileName and settles the extension with
 * guessExtension or chooseExtension. It then checks that external storage is mounted, that its
 * sampleapp directory exists and has room, and makes the name unique before opening it. Each
 * failure comes back as a LibraryHelper with no path or stream and a nonzero status, not as an
 * exception. The shared Random drives both the file name suffixes here and the retry jitter in
 * DownloadInfo.
 */
package com.zenretia.gtmusic.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import com.zenretia.gtmusic.util.AppConfig;
import com.zenretia.gtmusic.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper methods for downloads: choosing and opening the target file,
 * and checking the storage and network state.
 */
public class DownloadHelper {
    /**
     * Seeded from uptime and also read by DownloadInfo.getRetryTime, so both draw from one
     * sequence.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * Captures the quoted name in a header such as attachment; filename="track.mp3", giving
     * track.mp3. An unquoted filename or an inline disposition does not match.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*"
            + "filename\\s*=\\s*\"([^\"]*)\"");

    /**
     * Returns null when the header has no match; the only caller passes a non-null header.
     */
    private static String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException ex) {
            // This function is defined as returning null when it can't parse the header
        }
        return null;
    }

    /**
     * Creates a filename (where the file should be saved) from info about a download
     * and opens it for writing.
     */
    public static LibraryHelper openDownloadFile(Context context, String url, String hint,
            String contentDisposition, String contentLocation, String mimeType,
            int length) throws FileNotFoundException {
        String filename = null;
        String extension = null;
        LibraryHelper info = null;

        // With no MIME type no extension can be chosen, so the download is refused with status 406
        // and no file is created.
        if (mimeType == null) {
            if (AppConfig.downloadEnabled) {
                Logger.logDebug("sampleapp", "external download with no mime type not " +
                    "allowed");
            }
            info = new LibraryHelper(null, null, 406);
        } else {
            filename = chooseFileName(url, hint, contentDisposition, contentLocation);
            // The first dot splits name from extension. For "live.set.mp3" the base becomes
            // "live", and ".set.mp3" is kept only if "mp3" maps to the given MIME type.
            int dotIndex = filename.indexOf('.');
            if (dotIndex < 0) {
                extension = guessExtension(mimeType, true);
            } else {
                extension = chooseExtension(mimeType, filename, dotIndex);
                filename = filename.substring(0, dotIndex);
            }

            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                // Downloads always land in one directory on the primary external storage.
                String base = Environment.getExternalStorageDirectory().getPath();
                File dir = new File(base + "/sampleapp");
                // mkdir runs only when the directory is missing. A failed mkdir ends the download
                // with status 492, unless another download made the directory meanwhile.
                if (!dir.isDirectory() && !dir.mkdir() && !dir.isDirectory()) {
                    if (AppConfig.downloadEnabled) {
                        Logger.logDebug("sampleapp", "download aborted - can't create base "
                            + "directory " +
                                dir.getPath());
                    }
                    info = new LibraryHelper(null, null, 492);
                } else {
                    // check free space on the volume
                    StatFs stat = new StatFs(dir.getPath());
                    // Four blocks are held back. With 4096-byte blocks and 10 available, 6 × 4096
                    // = 24576 bytes count as free, so a 30000-byte download aborts. Fewer than
                    // four available blocks make the product negative and reject any length of
                    // zero or more.
                    if ((((long) stat.getBlockSize()) *
                            (((long) stat.getAvailableBlocks()) - 4) < length)) {
                        if (AppConfig.downloadEnabled) {
                            Logger.logDebug("sampleapp", "download aborted - not enough free "
                                    +
                                    "space " +
                                length);
                        }
                        info = new LibraryHelper(null, null, 492);
                    } else {
                        String path = dir.getPath() + File.separator + filename;
                        // Null comes back only after every numbered candidate already exists,
                        // which also ends with status 492.
                        path = uniqueFileName(path, extension);
                        if (path != null) {
                            // The open stream passes to the caller inside the LibraryHelper; a
                            // FileNotFoundException from opening it propagates out of this method.
                            info = new LibraryHelper(path, new FileOutputStream(path),
                                    0);
                        } else {
                            info = new LibraryHelper(null, null, 492);
                        }
                    }
                }
            } else {
                if (AppConfig.downloadEnabled) {
                    Logger.logDebug("sampleapp", "download aborted - no external storage");
                }
                info = new LibraryHelper(null, null, 492);
            }
        }

        return info;
    }

    /*
     * if there's a trustworthy filename hint, let's use it. else if we can get a filename from the
     * content disposition, let's use it. else if we can get a filename without arguments from the
     * last path component, let's use it. otherwise, we can't get a trustworthy filename, so we'll
     * get a filename from the URL.
    */
    private static String chooseFileName(String url, String hint, String contentDisposition,
            String contentLocation) {
        String filename = null;
        if (filename == null &&
                hint != null && !hint.endsWith("/")) {
            if (AppConfig.cacheEnabled) {
                Logger.logVerbose("sampleapp", "getting filename from hint");
            }
            // Keeps only the last path segment, so hint "music/a.mp3" gives "a.mp3". A hint ending
            // in '/' was skipped above because it names no file.
            int index = hint.lastIndexOf('/') + 1;
            if (index > 0) {
                filename = hint.substring(index);
            } else {
                filename = hint;
            }
        }
        if (filename == null &&
                contentDisposition != null) {
            filename = parseContentDisposition(contentDisposition);
            if (filename != null) {
                if (AppConfig.cacheEnabled) {
                    Logger.logVerbose("sampleapp",
                            "getting filename from content-disposition");
                }
                // Only the last segment of the server-supplied name is used, so any directory part
                // in it is dropped.
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }
        if (filename == null &&
                contentLocation != null) {
            // Decoded first so that escapes such as %20 become real characters in the name.
            // Locations with a query string are skipped because their last segment would carry it.
            String decodedContentLocation = Uri.decode(contentLocation);
            if (decodedContentLocation != null
                    && !decodedContentLocation.endsWith("/")
                    && decodedContentLocation.indexOf('?') < 0) {
                int index = decodedContentLocation.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedContentLocation.substring(index);
                } else {
                    filename = decodedContentLocation;
                }
            }
        }
        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null
                    && !decodedUrl.endsWith("/") && decodedUrl.indexOf('?') < 0) {
                // Unlike the hint and Content-Location, a URL with no '/' yields no name and falls
                // through to "downloadfile".
                int index = decodedUrl.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedUrl.substring(index);
                }
            }
        }
        if (filename == null) {
            // Final fallback; openDownloadFile later appends the MIME-derived extension.
            filename = "downloadfile";
        }
        return filename;
    }

    /**
     * Maps the MIME type through the platform MimeTypeMap and prefixes a dot. An unknown or null
     * type falls back to ".mp3", and the boolean argument does not change the result.
     */
    private static String guessExtension(String mimeType, boolean defaultExtension) {
        String extension = null;
        if (mimeType != null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            extension = mimeTypeMap.getExtensionFromMimeType(mimeType);
            if (extension != null) {
                extension = "." + extension;
            }
        }
        if (extension == null) {
            extension = ".mp3";
        }
        return extension;
    }

    /**
     * Keeps the filename's own extension, from the first dot on, only when its last segment maps
     * back to the same MIME type, compared ignoring case. Otherwise the MIME type decides.
     */
    private static String chooseExtension(String mimeType, String filename, int dotIndex) {
        String extension = null;
        if (mimeType != null) {
            // Compare the last segment of the extension against the mime type.
            // If there's a mismatch, discard the entire extension.
            int lastDotIndex = filename.lastIndexOf('.');
            String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    filename.substring(lastDotIndex + 1));
            if (typeFromExt == null
                    || !typeFromExt.equalsIgnoreCase(mimeType)) {
                extension = guessExtension(mimeType, false);
            }
        }
        if (extension == null) {
            extension = filename.substring(dotIndex);
        }
        return extension;
    }

    /**
     * Tries name+extension first, then name-N+extension. The first nine tries step N by one (1 to
     * 9, since nextInt(1) is 0), and each later round of nine widens the random step tenfold. That
     * gives up to 81 numbered tries across nine rounds before returning null.
     */
    private static String uniqueFileName(String name, String extension) {
        String path = name + extension;
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }

        String start = name + '-';
        int sequence = 1;
        for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
            for (int looper = 0; looper < 9; looper++) {
                path = start + sequence + extension;
                File f = new File(path);
                if (!f.exists()) {
                    return path;
                }
                sequence += random.nextInt(magnitude) + 1;
            }
        }
        return null;
    }

    /**
     * Accepts every download; the context and length are not consulted.
     */
    public static final boolean canDownload(final Context context,
            final long contentLength) {
        return true;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing connectivity manager is
     * logged and treated as no network.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            Logger.logWarning("sampleapp", "couldn't get connectivity manager");
        } else {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int index = 0; index < netInfo.length; index++) {
                    if (netInfo[index].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isRoaming(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.logWarning("sampleapp", "couldn't get connectivity manager");
        } else {
            // Only an active mobile connection counts, so roaming while on Wi-Fi returns false.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null
                    && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.isNetworkRoaming()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the file lies directly in the download cache directory
     * or in the app's directory on external storage.
     */
    public static boolean isDownloadDirectory(final String filename) {
        File parent = new File(filename).getParentFile();
        // File.equals compares path strings, not canonical files, so the same directory reached
        // through a different path does not match.
        return parent.equals(Environment.getDownloadCacheDirectory()) ||
                parent.equals(new File(Environment.getExternalStorageDirectory() + "/sampleapp"));
    }
}
