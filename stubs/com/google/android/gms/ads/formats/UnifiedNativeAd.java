// Stand-in for Google Mobile Ads' unified native ad (the ad SDK is not served here): the assets that
// the app's adapter reads. No ad is ever loaded, so nothing makes one.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract List<NativeAd.Image> getImages();
}
