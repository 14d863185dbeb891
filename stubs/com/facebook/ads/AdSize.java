/*
 * Stand-in for AdSize of the Facebook Audience Network SDK: the banner heights that
 * FacebookAdProvider picks from.
 */
package com.facebook.ads;

/**
 * An enum here; in the SDK, AdSize is a class with these as constants.
 */
public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
