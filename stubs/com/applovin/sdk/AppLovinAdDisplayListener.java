/*
 * Stand-in for AppLovinAdDisplayListener of the AppLovin SDK: an ad displayed, then hidden.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
