// Stand-in for Google Mobile Ads' native ad base type (the ad SDK is not served here): only the
// image type that the app's adapter reads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
