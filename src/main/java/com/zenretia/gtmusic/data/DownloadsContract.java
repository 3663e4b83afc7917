/*
 * Publishes the download queue's content URI and sorts integer status codes into ranges: queued,
 * in progress, success, error and server error. Completed means either success or error.
 * getDownloadStatusString turns an error status into a localized message taken from the app
 * resources.
 */
package com.zenretia.gtmusic.data;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenretia.gtmusic.R;

public class DownloadsContract implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ "com.zenretia.gtmusic.mdq" + "/mdq");

	public static boolean isStatusQueued(int status) {
		return (status == 191 || status == 190);
	}

	public static boolean isStatusInProgress(int status) {
		return (status == 192 || status == 193);
	}

	public static boolean isStatusSuccess(int status) {
		return (status >= 200 && status < 300);
	}

	public static boolean isStatusError(int status) {
		return (status >= 400 && status < 600);
	}

	public static boolean isStatusServerError(int status) {
		return (status >= 500 && status < 600);
	}

	public static boolean isStatusCompleted(int status) {
		// Example: 250 and 404 count as completed; 192 and 300 do not.
		return (status >= 200 && status < 300 || status >= 400 && status < 600);
	}

	public static String getDownloadStatusString(Resources r, int status) {
		String value;

		// Every status from 500 to 599 shares one message and never reaches the switch. Only the
		// 4xx and 49x codes listed below get their own text.
		if (DownloadsContract.isStatusServerError(status)) {
			value = r.getString(R.string.SERVER_ERROR);
		} else {
			switch (status) {
			case 400:
				value = r.getString(R.string.STATUS_BAD_REQUEST);
				break;

			case 406:
				value = r.getString(R.string.STATUS_NOT_ACCEPTABLE);
				break;

			case 411:
				value = r.getString(R.string.STATUS_LENGTH_REQUIRED);
				break;

			case 412:
				value = r.getString(R.string.STATUS_PRECONDITION_FAILED);
				break;

			case 490:
				value = r.getString(R.string.STATUS_CANCELED);
				break;

			case 491:
				value = r.getString(R.string.STATUS_UNKNOWN_ERROR);
				break;

			case 492:
				value = r.getString(R.string.STATUS_FILE_ERROR);
				break;

			case 493:
				value = r.getString(R.string.STATUS_UNHANDLED_REDIRECT);
				break;

			case 494:
				value = r.getString(R.string.STATUS_UNHANDLED_HTTP_CODE);
				break;

			case 495:
				value = r.getString(R.string.STATUS_HTTP_DATA_ERROR);
				break;

			case 496:
				value = r.getString(R.string.STATUS_HTTP_EXCEPTION);
				break;

			case 497:
				value = r.getString(R.string.STATUS_TOO_MANY_REDIRECTS);
				break;
			// Every other status, including success and queued codes, ends here. Example: 503
			// gives SERVER_ERROR and 404 gives Fatal Error.
			default:
				value = "Fatal Error";
				break;
			}
		}
		return value;
	}
}
