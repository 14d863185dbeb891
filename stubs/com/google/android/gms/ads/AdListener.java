/*
 * Stand-in for AdListener of the Google Mobile Ads SDK (AdMob): the callbacks of a banner or
 * interstitial, empty unless overridden. Only the members that AdMobProvider uses.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
