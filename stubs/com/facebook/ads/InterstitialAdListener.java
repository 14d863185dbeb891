/*
 * Stand-in for InterstitialAdListener of the Facebook Audience Network SDK: an ad's callbacks and
 * an interstitial's displayed and dismissed.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
