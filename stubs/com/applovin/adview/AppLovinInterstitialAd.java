/*
 * Stand-in for AppLovinInterstitialAd of the AppLovin SDK: makes the dialog that shows an
 * interstitial in an activity.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog(activity);
    }
}
