/*
 * Stand-in for the native ad service of the AppLovin SDK. Nothing is fetched, so a request ends in
 * onNativeAdsFailedToLoad (posted to the main looper).
 */
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;

public class AppLovinNativeAdService {

    /** No ad to give. */
    private static final int NO_FILL = 204;

    public void loadNativeAds(int count, final AppLovinNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeAdsFailedToLoad(NO_FILL);
            }
        });
    }
}
