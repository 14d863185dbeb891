/*
 * Stand-in for InterstitialAd of the Facebook Audience Network SDK. Nothing is fetched: a load
 * succeeds at once (onAdLoaded, posted to the main looper); show consumes the loaded ad and
 * reports it displayed, then dismissed (posted).
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }
}
