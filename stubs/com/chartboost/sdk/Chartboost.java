/*
 * Stand-in for Chartboost of the Chartboost SDK: start, the host activity's lifecycle, caching
 * and showing interstitials and rewarded videos by location. Nothing is fetched: a cache
 * succeeds at once (didCacheInterstitial / didCacheRewardedVideo, posted to the main looper);
 * showing a cached interstitial in the host activity reports it displayed, then dismissed and
 * closed (posted), and a cached rewarded video displayed, then closed (posted).
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public class Chartboost {

    private static String appId;
    private static String appSignature;
    private static Activity hostActivity;
    private static ChartboostDelegate delegate;
    private static final HashSet<String> cachedInterstitials = new HashSet<>();
    private static final HashSet<String> cachedRewardedVideos = new HashSet<>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void startWithAppId(Activity activity, String id, String signature) {
        hostActivity = activity;
        appId = id;
        appSignature = signature;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
        hostActivity = activity;
    }

    public static void onStart(Activity activity) {
        hostActivity = activity;
    }

    public static void onResume(Activity activity) {
        hostActivity = activity;
    }

    public static void cacheInterstitial(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null && !delegate.shouldRequestInterstitial(location)) return;
                cachedInterstitials.add(location);
                if (delegate != null) delegate.didCacheInterstitial(location);
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                cachedRewardedVideos.add(location);
                if (delegate != null) delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static void showInterstitial(final String location) {
        // An uncached location does nothing here and gets no callback, while the SDK loads it and
        // then shows it.
        if (hostActivity == null || !cachedInterstitials.contains(location)) return;
        if (delegate != null && !delegate.shouldDisplayInterstitial(location)) return;
        // A cached ad is shown once.
        cachedInterstitials.remove(location);
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.didDisplayInterstitial(location);
            }
        });
        // Dismiss and close follow display at once here; in the SDK they come when the user closes
        // the ad.
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didDismissInterstitial(location);
                    delegate.didCloseInterstitial(location);
                }
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        if (hostActivity == null || !cachedRewardedVideos.remove(location)) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.didDisplayRewardedVideo(location);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.didCloseRewardedVideo(location);
            }
        });
    }

    public static void closeImpression() {
        // Each shown ad is dismissed right after it is displayed, so no impression is left open.
    }
}
