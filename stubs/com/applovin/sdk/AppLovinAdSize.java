/*
 * Stand-in for AppLovinAdSize of the AppLovin SDK: the interstitial size that AppLovinProvider
 * loads.
 */
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}
