/*
 * Keeps all ad state in static fields that every screen shares. The first resume registers one
 * local-broadcast receiver and, while neither initialized nor loading is set, starts load; its
 * worker thread fetches the config and posts start to the main thread, which fills placements and
 * sets initialized. Until then every lookup by placement finds nothing, so showAd and showSticky
 * give false, the view getters null and getNativeAds an empty list. Broadcasts pass through
 * onMainMessage, which tracks adShowing and forwards each message to the screen that resumed last.
 */
package com.melteVan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.melteVan.ads.AdColonyProvider;
import com.melteVan.ads.AdManager;
import com.melteVan.ads.AdProviderBase;
import com.melteVan.ads.AdSet;
import com.melteVan.ads.CmsAdManager;
import com.melteVan.ads.DefaultAdProviderA;
import com.melteVan.ads.DefaultAdProviderB;
import com.melteVan.ads.DefaultAdProviderC;
import com.melteVan.ads.PromoLink;
import com.melteVan.ads.SuperSonicAdProvider;
import com.melteVan.network.AdListParser;
import com.melteVan.network.CountryParser;
import com.melteVan.network.ProviderConfigParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The ad library's entry point: loads the CMS config into one AdManager per placement (named by
 * its orderID) and answers the screens' calls for that placement. The cmsIntentMain messages of
 * the managers and providers reach the resumed screen as Listener callbacks.
 */
public class AdConfig {

    /**
     * init sets fetchFromServer and extraProvidersEnabled, and start sets initialized once the
     * placements exist.
     */
    public static boolean fetchFromServer = false;
    public static boolean extraProvidersEnabled = false;
    public static boolean skipDisableableActions = false;
    public static boolean broadcastZoneStatus = false;
    /**
     * Becomes true at the end of start. resume uses it to choose between starting a load and
     * replaying ready states.
     */
    public static boolean initialized = false;
    public static boolean rewardEnabled = false;
    public static String unityZoneId = null;

    /** The callbacks of a screen that shows ads, each for the placement that it names. */
    public interface Listener {
        /**
         * Called for the startInterstitialReady message, with the placement carried in the
         * broadcast.
         */
        void onAdLoaded(String placement);

        /**
         * Default methods let a screen leave out this one and onConfigLoaded. It receives the
         * placement stored by the last successful showAd, not the broadcast's placement.
         */
        default void onAdOpened(String placement) {
        }

        /**
         * Like onAdOpened, this gets the placement stored by showAd. It is null if a close arrives
         * before any showAd has succeeded.
         */
        void onAdClosed(String placement);

        void onNativeLoaded(String placement);

        void onBannerLoaded(String placement);

        /**
         * Called for the bannerNotReady message.
         */
        void onBannerUnavailable(String placement);

        void onStickyLoaded(String placement);

        /**
         * Called for the STICKEEZShow message.
         */
        void onStickyViewReady(String placement);

        /**
         * Called once when start finishes, and again on every later resume before the ready states
         * are replayed.
         */
        default void onConfigLoaded() {
        }
    }

    /**
     * Filled only in start and keyed by the config's action keys. A key not in the config makes
     * each public lookup fall back to false, null or an empty list.
     */
    private static HashMap<String, AdManager> placements = new HashMap<>();
    /**
     * The screen passed to the last resume. pause does not clear it, so a paused screen keeps
     * getting callbacks until another screen resumes.
     */
    private static Listener listener;
    /**
     * Stops a second load while the worker thread of the first is still running; start resets it.
     */
    private static boolean loading = false;
    /**
     * Set by a successful showAd or a show broadcast, and cleared by a close broadcast.
     */
    private static boolean adShowing = false;
    private static String shownPlacement;
    /**
     * Registered once on the application context and not unregistered in this class, so it
     * outlives every screen.
     */
    private static BroadcastReceiver mainReceiver;

    /**
     * Records only fromServer and crossPromotion; nothing loads until the first resume.
     */
    public static void init(boolean fromServer, String fbStartInterEmbed, String appLovinStartInterEmbed, boolean crossPromotion) {
        fetchFromServer = fromServer;
        extraProvidersEnabled = crossPromotion;
    }

    /**
     * Country, provider config (from the server, or the bundled one) and the server's ad list are
     * read off the main thread; the placements start on it, with the activity that the
     * providers need.
     */
    private static void load(final Activity activity) {
        // Set before the thread starts, so a resume that arrives during the fetch does not start a
        // second load.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call runs on this worker thread, and start is posted only after all three
                // return.
                new CountryParser(activity).detectCountryCode();
                final ProviderConfigParser config = new ProviderConfigParser(activity);
                config.requestOptionAddress();
                final AdListParser adList = new AdListParser(activity);
                adList.requestAds();
                // Posting to the main looper puts start, and so every provider setup and the
                // onConfigLoaded callback, on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        start(activity, config, adList);
                    }
                });
            }
        }).start();
    }

    /**
     * For each placement in the config, this initialises its manager under its key and registers
     * it, then loads the placement's ad type on each of its providers. A provider object shared by
     * several placements gets setItems only once, but loadAdType once for every placement.
     */
    private static void start(Activity activity, ProviderConfigParser config, AdListParser adList) {
        // Insertion-ordered set of distinct providers; add returns false for a provider already
        // met in an earlier placement.
        LinkedHashSet<AdProviderBase> started = new LinkedHashSet<>();
        for (Map.Entry<String, AdManager> action : config.getActions().entrySet()) {
            AdManager manager = action.getValue();
            manager.init(activity, action.getKey());
            placements.put(action.getKey(), manager);
            for (Map.Entry<String, AdProviderBase> entry : manager.getProviders().entrySet()) {
                AdProviderBase provider = entry.getValue();
                // A shared provider ends up with the key from the last placement that lists it,
                // because each entry overwrites the id.
                provider.setProviderReadyId(entry.getKey());
                if (started.add(provider))
                    setItems(provider, adList);
                provider.loadAdType(activity, manager.getType());
            }
        }
        // Second pass over distinct providers in first-seen order. AdColony zone ids and
        // SuperSonic action types come from the whole config, so these start only after every
        // placement has loaded.
        for (AdProviderBase provider : started) {
            if (provider instanceof AdColonyProvider)
                ((AdColonyProvider) provider).startZones(activity, config.getAdColonyZoneIds());
            else if (provider instanceof SuperSonicAdProvider)
                ((SuperSonicAdProvider) provider).showAdsForTypes(activity, config.getSuperSonicActionTypes());
        }
        // Set after every placement exists, so later resumes replay complete state. The callback
        // goes to whichever screen resumed most recently.
        initialized = true;
        loading = false;
        if (listener != null)
            listener.onConfigLoaded();
    }

    /** Each own-ads provider serves one section of the ad list. */
    private static void setItems(AdProviderBase provider, AdListParser adList) {
        // A provider of none of the three own-ads types gets no items. The list is copied before
        // it is handed over.
        ArrayList<PromoLink> items = null;
        if (provider instanceof DefaultAdProviderA)
            items = adList.getCrossPromotionAds();
        else if (provider instanceof DefaultAdProviderB)
            items = adList.getInHouseAds();
        else if (provider instanceof DefaultAdProviderC)
            items = adList.getPaidAds();
        if (items != null)
            ((CmsAdManager) provider).setItems(new ArrayList<>(items));
    }

    /**
     * Distinct providers across all placements, so a provider that two placements use is paused or
     * resumed once.
     */
    private static ArrayList<AdProviderBase> providers() {
        LinkedHashSet<AdProviderBase> all = new LinkedHashSet<>();
        for (AdManager manager : placements.values())
            all.addAll(manager.getProviders().values());
        return new ArrayList<>(all);
    }

    /**
     * The placement and adShowing are recorded only when the manager reports that it showed an ad.
     * An unknown placement returns false with no side effects.
     */
    public static boolean showAd(Context context, String placement) {
        AdManager manager = placements.get(placement);
        if (manager == null || !manager.showFullScreen(context, placement))
            return false;
        shownPlacement = placement;
        adShowing = true;
        return true;
    }

    public static boolean hasAd(Context context, String placement) {
        AdManager manager = placements.get(placement);
        return manager != null && manager.isAnyReady();
    }

    public static ViewGroup getBannerView(Context context, String placement) {
        AdManager manager = placements.get(placement);
        return manager == null ? null : manager.getBanner(context, placement);
    }

    public static ArrayList<AdSet> getNativeAds(Context context, String placement) {
        AdManager manager = placements.get(placement);
        return manager == null ? new ArrayList<AdSet>() : manager.getNativeAds(context, placement);
    }

    public static boolean showSticky(Context context, String placement) {
        AdManager manager = placements.get(placement);
        return manager != null && manager.showStickez(context, placement);
    }

    public static ViewGroup getStickyView(Context context, String placement) {
        AdManager manager = placements.get(placement);
        return manager == null ? null : manager.getStickez(context, placement);
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    public static void pause(Activity activity) {
        for (AdProviderBase provider : providers())
            provider.onPause(activity);
    }

    /**
     * The resumed screen becomes the listener. The first resume loads the config; later ones
     * tell the screen what is already loaded.
     */
    public static void resume(Activity activity, Listener screen) {
        // Set first, so the onConfigLoaded that start sends after a first-time load reaches this
        // screen.
        listener = screen;
        if (mainReceiver == null) {
            mainReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onMainMessage(intent);
                }
            };
            // The receiver is registered on the application context rather than on the activity.
            LocalBroadcastManager.getInstance(activity.getApplicationContext())
                    .registerReceiver(mainReceiver, new IntentFilter("cmsIntentMain"));
        }
        // Before the config loads, a later resume neither reloads nor replays; the screen waits
        // for onConfigLoaded from start.
        if (!initialized) {
            if (!loading)
                load(activity);
            return;
        }
        // Replay for a screen that resumes after loading. Providers resume, then the screen gets
        // onConfigLoaded and one callback for each ready banner, native and sticky placement,
        // whose broadcasts may have gone to an earlier screen.
        for (AdProviderBase provider : providers())
            provider.onResume(activity);
        screen.onConfigLoaded();
        for (Map.Entry<String, AdManager> placement : placements.entrySet()) {
            AdManager manager = placement.getValue();
            if (manager.isBannerReady())
                screen.onBannerLoaded(placement.getKey());
            if (manager.isNativeReady())
                screen.onNativeLoaded(placement.getKey());
            if (manager.isStickezReady())
                screen.onStickyLoaded(placement.getKey());
        }
    }

    /**
     * Both extras may be missing. A null message is dropped after the show/close bookkeeping, and
     * any message not in the switch is ignored.
     */
    private static void onMainMessage(Intent intent) {
        String message = intent.getStringExtra("intentMainMessage");
        String placement = intent.getStringExtra("intentMainActionid");
        // adShowing changes even when no screen is listening. Example: an own interstitial closes
        // and sends close with no action id; adShowing becomes false and the listener gets
        // onAdClosed with the placement that showAd stored.
        if ("show".equals(message)) {
            adShowing = true;
        } else if ("close".equals(message)) {
            adShowing = false;
        }
        // A switch on a null String throws, so this check must come before the switch.
        if (listener == null || message == null)
            return;
        switch (message) {
            case "bannerReady":
                listener.onBannerLoaded(placement);
                break;
            case "bannerNotReady":
                listener.onBannerUnavailable(placement);
                break;
            case "nativeADAVail":
                listener.onNativeLoaded(placement);
                break;
            case "STICKEEZAVail":
                listener.onStickyLoaded(placement);
                break;
            case "STICKEEZShow":
                listener.onStickyViewReady(placement);
                break;
            case "startInterstitialReady":
                listener.onAdLoaded(placement);
                break;
            // show and close report shownPlacement, not the placement extra of the broadcast.
            case "show":
                listener.onAdOpened(shownPlacement);
                break;
            case "close":
                listener.onAdClosed(shownPlacement);
                break;
        }
    }
}
