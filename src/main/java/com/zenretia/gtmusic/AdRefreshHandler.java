/*
 * Refreshes an ad every 30 seconds on this handler's thread: requestRefresh posts the first
 * message, each handled message fetches an ad and re-posts itself delayed, and cancelRefresh
 * removes the pending message.
 */
package com.zenretia.gtmusic;

import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;

public class AdRefreshHandler extends Handler 
{
    private WeakReference adViewRef;

    private static final int MESSAGE_CHECK_AD = 4;
    
    public AdRefreshHandler(MMAdView ad)
    {
        adViewRef = new WeakReference<MMAdView>(ad);
    }
    
    public void handleMessage(Message msg)
    {        
        switch (msg.what) 
        {   
        case MESSAGE_CHECK_AD: 
            if (adViewRef != null)
            {
                MMAdView ad = (MMAdView) adViewRef.get();
                // Once the view has been collected, the message is not re-posted, so the cycle
                // ends by itself.
                if (ad != null) 
                {
                    ad.getAd();
                    sendEmptyMessageDelayed(MESSAGE_CHECK_AD, 30000L);
                }
            }
            break;
        }
    }
    
    public void cancelRefresh() 
    {
        removeMessages(MESSAGE_CHECK_AD);
    }
    
    public void requestRefresh() 
    {
        sendEmptyMessage(MESSAGE_CHECK_AD);
    }
    
}
