package com.melteVan;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.melteVan.ads.AdSet;

import java.util.ArrayList;

/**
 * The ad library's entry point: loads the CMS config into one AdManager per placement and
 * answers the screens' calls for that placement.
 */
public class AdConfig {

    public static boolean fetchFromServer = false;
    public static boolean extraProvidersEnabled = false;
    public static boolean skipDisableableActions = false;
    public static boolean broadcastZoneStatus = false;
    public static boolean initialized = false;
    public static boolean rewardEnabled = false;
    public static String unityZoneId = null;

    /** The callbacks of a screen that shows ads, each for the placement that it names. */
    public interface Listener {
        void onAdLoaded(String placement);

        default void onAdOpened(String placement) {
        }

        void onAdClosed(String placement);

        void onNativeLoaded(String placement);

        void onBannerLoaded(String placement);

        void onBannerUnavailable(String placement);

        void onStickyLoaded(String placement);

        void onStickyViewReady(String placement);

        default void onConfigLoaded() {
        }
    }

    public static void init(boolean fromServer, String fbStartInterEmbed, String appLovinStartInterEmbed, boolean crossPromotion) {
    }

    public static boolean showAd(Context context, String placement) {
        return false;
    }

    public static boolean hasAd(Context context, String placement) {
        return false;
    }

    public static ViewGroup getBannerView(Context context, String placement) {
        return null;
    }

    public static ArrayList<AdSet> getNativeAds(Context context, String placement) {
        return null;
    }

    public static boolean showSticky(Context context, String placement) {
        return false;
    }

    public static ViewGroup getStickyView(Context context, String placement) {
        return null;
    }

    public static boolean isAdShowing() {
        return false;
    }

    public static void pause(Activity activity) {
    }

    public static void resume(Activity activity, Listener listener) {
    }
}
