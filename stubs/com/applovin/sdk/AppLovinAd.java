// Stand-in for AppLovin's ad type (the ad SDK is not served here).
package com.applovin.sdk;

public interface AppLovinAd {
}
