/*
 * Stand-in for AppLovinNativeAdLoadListener of the AppLovin SDK: the outcome of a native ads
 * request.
 */
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {

    void onNativeAdsLoaded(List nativeAds);

    void onNativeAdsFailedToLoad(int errorCode);
}
