/*
 * Stand-in for AdSize of the Google Mobile Ads SDK (AdMob): the banner size that AdMobProvider sets.
 */
package com.google.android.gms.ads;

/**
 * An enum here; in the SDK, AdSize is a class and SMART_BANNER one of its constants.
 */
public enum AdSize {
    SMART_BANNER
}
