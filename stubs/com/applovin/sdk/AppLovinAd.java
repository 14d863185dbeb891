/*
 * Stand-in for AppLovinAd of the AppLovin SDK: an ad that the ad service hands out, of its size.
 */
package com.applovin.sdk;

public class AppLovinAd {

    private final AppLovinAdSize size;

    AppLovinAd(AppLovinAdSize size) {
        this.size = size;
    }
}
