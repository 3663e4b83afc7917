/*
 * Stand-in for the Millennial Media ad SDK's MMSDK class, which no registry serves: a() hands out
 * the view id that AdBannerManager gives the banner.
 */
package com.millennialmedia.android;

import android.view.View;

public class MMSDK {
	public static int a() {
		return View.generateViewId();
	}
}
