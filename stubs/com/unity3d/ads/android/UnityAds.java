/*
 * Stand-in for UnityAds of the Unity Ads SDK: init with a game id, the host activity, the zone to
 * show, whether an ad can be shown, and show. Nothing is fetched: init's fetch completes at once
 * (onFetchCompleted, posted to the main looper); showing reports the ad shown, then hidden
 * (posted).
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    private static Activity activity;
    private static String gameId;
    private static IUnityAdsListener listener;
    private static String zone;
    private static boolean fetched = false;

    public static void init(Activity host, String id, IUnityAdsListener adsListener) {
        activity = host;
        gameId = id;
        listener = adsListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetched = true;
                if (listener != null) listener.onFetchCompleted();
            }
        });
    }

    public static void changeActivity(Activity host) {
        activity = host;
    }

    /** The zone set to show, or null before one is set. */
    public static String getZone() {
        return zone;
    }

    public static boolean setZone(String zoneId) {
        if (zoneId == null || zoneId.length() == 0) return false;
        zone = zoneId;
        return true;
    }

    public static boolean canShow() {
        return fetched && activity != null;
    }

    public static boolean show() {
        if (!canShow()) return false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onShow();
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onHide();
            }
        });
        return true;
    }
}
