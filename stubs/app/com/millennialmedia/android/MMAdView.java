/*
 * Stand-in for the Millennial Media ad SDK's banner view (com.millennialmedia.android.MMAdView),
 * which no registry serves. It takes the calls AdBannerManager and AdRefreshHandler make and shows
 * a plain placeholder; it fetches and shows no ads.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class MMAdView extends TextView {
	private String apid;

	public MMAdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad");
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	/** The real SDK requests a new ad here; the stand-in keeps its placeholder. */
	public void getAd() {
	}
}
