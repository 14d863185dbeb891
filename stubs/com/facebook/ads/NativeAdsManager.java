/*
 * Stand-in for NativeAdsManager of the Facebook Audience Network SDK. Nothing is fetched, so a
 * request ends in onAdError (posted to the main looper) and there is no next ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    /** No ad to give: the error that is not the network one (1000). */
    private static final int NO_FILL = 1001;

    private final String placementId;
    private final int adCount;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int adCount) {
        this.placementId = placementId;
        this.adCount = adCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(new AdError(NO_FILL));
                }
            }
        });
    }

    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
