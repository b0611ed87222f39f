// Stand-in for Google Mobile Ads' native ad container (the ad SDK is not served here): it keeps the
// asset views that are registered on it and the ad that is set.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView, starRatingView, iconView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getStarRatingView() { return starRatingView; }

    public void setStarRatingView(View view) { starRatingView = view; }

    public View getIconView() { return iconView; }

    public void setIconView(View view) { iconView = view; }

    public void setNativeAd(UnifiedNativeAd ad) { nativeAd = ad; }
}
