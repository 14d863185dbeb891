/*
 * Stand-in for the Supersonic SDK object, which its callers name com.d.c.e.p.
 * Interstitial: a(g) sets its listener, a(Activity, appKey, userId) starts it and loads one,
 * l_() loads one, n_() tells whether one is ready, m_() shows it.
 * Rewarded video: a(n) sets its listener, a_(Activity, appKey, userId) starts it, o_() tells
 * whether a video is available.
 * a(Activity) resumes and b(Activity) pauses with the host activity.
 * Nothing is fetched: a load succeeds at once, reported through the listener (posted to the main
 * looper); an availability query answers from what has loaded.
 */
package com.d.c.e;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class p {

    private Activity activity;
    private String appKey;
    private String userId;
    private g interstitialListener;
    private n rewardedVideoListener;
    private boolean interstitialReady = false;
    private boolean rewardedVideoAvailable = false;

    p() {
    }

    public void a(g listener) {
        interstitialListener = listener;
    }

    public void a(Activity host, String key, String user) {
        activity = host;
        appKey = key;
        userId = user;
        l_();
    }

    public void l_() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = true;
                if (interstitialListener != null) interstitialListener.d();
            }
        });
    }

    public boolean n_() {
        return interstitialReady;
    }

    /**
     * On success nothing is displayed and no callback follows, while the SDK shows the
     * interstitial.
     */
    public void m_() {
        if (activity == null || !interstitialReady) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) interstitialListener.c(new com.d.c.c.g());
                }
            });
            return;
        }
        // A shown interstitial is used up; the next one needs l_().
        interstitialReady = false;
    }

    public void a(n listener) {
        rewardedVideoListener = listener;
    }

    public void a_(Activity host, String key, String user) {
        activity = host;
        appKey = key;
        userId = user;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAvailable = true;
                if (rewardedVideoListener != null) rewardedVideoListener.a(true);
            }
        });
    }

    public boolean o_() {
        return rewardedVideoAvailable;
    }

    public void a(Activity host) {
        activity = host;
    }

    public void b(Activity host) {
        if (activity == host) activity = null;
    }
}
