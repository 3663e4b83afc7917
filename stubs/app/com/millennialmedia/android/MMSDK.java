/*
 * Stand-in for the Millennial Media ad SDK's MMSDK class, which no registry serves: a() hands out
 * the view id that AdBannerManager gives the banner, one that no view of the app uses.
 */
package com.millennialmedia.android;

public class MMSDK {
	private static final int BANNER_ID = 0x4D4D;

	public static int a() {
		return BANNER_ID;
	}
}
