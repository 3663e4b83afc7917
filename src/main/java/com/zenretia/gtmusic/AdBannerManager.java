/*
 * Builds one banner ad view for an activity and places it inside the activity's R.id.AdsView
 * linear layout. The constructor tries the banner sizes from largest to smallest and uses
 * fitsWidth to check each width against the screen. It then sizes the layout in pixels and
 * requests an ad. Any exception during setup is printed and swallowed, and in that case getAdView
 * may return null.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

public class AdBannerManager {
	MMAdView adView;
	private final int largeWidth = 728;
    private final int largeHeight = 90;
    private final int mediumWidth = 480;
    private final int mediumHeight = 60;
    private final int smallWidth= 320;
    private final int smallHeight = 50;
	
	public AdBannerManager(Activity activity) {
		int targetWidth = largeWidth;
        int targetHeight = largeHeight;
        try {

            // Example at density 2.0 on a 1080 px wide screen: 728 dp needs 1456 px and fails,
            // while 480 dp needs 960 px and fits, so the 480 x 60 size is chosen.
            if (fitsWidth(largeWidth, activity)) {
                // The 728 x 90 ad needs the widest screen.
                targetWidth = largeWidth;
                targetHeight = largeHeight;
            } else if (fitsWidth(mediumWidth, activity)) {
                // The 480 x 60 ad fits medium-width screens.
                targetWidth = mediumWidth;
                targetHeight = mediumHeight;
            } else {
                // The 320 x 50 ad is the default for narrow screens.
                targetWidth = smallWidth;
                targetHeight = smallHeight;
            }

            adView = new MMAdView(activity);
            adView.setApid("YOUR_MM_APID");
            adView.setId(
            		MMSDK.a()
            );
            // The ad view is given the size in dp, while the layout parameters below get the same
            // size converted to pixels for the current density.
            adView.setWidth(targetWidth);
            adView.setHeight(targetHeight);
            int actualWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetWidth, activity.getResources().getDisplayMetrics());
			int actualHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetHeight, activity.getResources().getDisplayMetrics());
            LinearLayout layout = (LinearLayout)activity.findViewById(R.id.AdsView);
            
            LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(actualWidth, actualHeight);
            adView.setLayoutParams(layoutParameters);
            adView.setGravity(Gravity.CENTER);
            layout.addView(adView);
            adView.getAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Scales minWidth dp by the display density and compares it with the display's pixel width; an
	 * exactly equal width counts as fitting.
	 */
	protected static boolean fitsWidth(int minWidth, Activity activity) {
		int actualWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minWidth, activity.getResources().getDisplayMetrics());
        return activity.getResources().getDisplayMetrics().widthPixels >= actualWidth;
    }
	
	public MMAdView getAdView() {
		return adView;
	}
}
