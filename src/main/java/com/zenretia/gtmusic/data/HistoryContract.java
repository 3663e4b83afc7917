/*
 * Holds the content URI that HistoryProvider answers under.
 */
package com.zenretia.gtmusic.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class HistoryContract implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ "com.zenretia.gtmusic.history" + "/history");
}
