// Stand-in for AppLovin's banner view (the ad SDK is not served here): a labelled placeholder that
// loads no ad; loadNextAd tells the load listener that no ad was received.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends TextView {
    public static final int NO_FILL = 204;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void loadNextAd() {
        if (loadListener != null) loadListener.failedToReceiveAd(NO_FILL);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) { loadListener = listener; }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { displayListener = listener; }
}
