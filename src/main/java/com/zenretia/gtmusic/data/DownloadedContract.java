package com.zenretia.gtmusic.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URI for downloaded items, under the authority com.zenretia.gtmusic.mdd.
 */
public class DownloadedContract implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ "com.zenretia.gtmusic.mdd" + "/mdd");
}
