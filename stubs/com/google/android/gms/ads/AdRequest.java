/*
 * Stand-in for AdRequest of the Google Mobile Ads SDK (AdMob): an ad request made by its Builder,
 * and the network error code that AdMobProvider compares. Nothing is fetched with it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
