package com.melteVan.ads;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides access to AdMob ads via the AdProvider (which only provides a common interface).
 * This class handles interstitial and banner ads.
 * <br><br>
 * For further information, see the base class.
 *
 */
public class AdMobProvider extends AdProviderBase {

    /** Banner view which will be used to display banners. */
    private AdView bannerView;

    /** Interstitial ad provider. */
    private InterstitialAd interstitialAd;

    /** Timer that marks the banner as not ready if it has not loaded within 7 seconds. */
    private Timer refreshTimer;

    /**
     * Initializes a constructor with a provided context.
     *
     * @param context Context which can be used when making requests.
     */
    public AdMobProvider(Context context) {
        super(context);
    }

    /**
     * Loads a specific type of ad which will be displayed during the lifecycle of the object.
     *
     * @param adType Integer which indicates which type of ad should be loaded from the supported ad sources.
     */
    @Override
    public void loadAdType(Context context, int adType) {
        // The base class runs first, then only types 2 and 1 are loaded here; any other type is
        // left untouched and never marked loaded.
        super.loadAdType(context, adType);

        if (adType == 2) {
            loadInterstitial(context);
            setTypeLoaded(adType, true);
        } else if (adType == 1) {
            loadBanner(context);
            setTypeLoaded(adType, true);
        }
    }

    /**
     * Supports the requests from {@link #loadAdType(Context, int)} when the ad type is interstitial ad.
     * It will load the interstitial ad which can be later displayed at any time via the
     * {@link #showAd(Context, String)} method.
     */
    private void loadInterstitial(final Context context) {
        // An empty ad unit parameter marks the interstitial as not ready and creates no ad object,
        // so showAd later does nothing.
        if (getParam("40").length() == 0) {
            setTypeStatus(2, false);
            return;
        }

        if (context != null) {
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(getParam("40"));
            // Start loading the ad in the background.
            final AdRequest adRequest = new AdRequest.Builder().build();
            // The listener is attached after loadAd, so a load that completes before it is set
            // would not be reported through it.
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                // Counts the failures for this ad object; it is reset when an ad is closed.
                int failedAttempts = 0;

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                    setTypeStatus(2, true);
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    failedAttempts = 0;
                    // The shown ad is consumed, so the type is not ready until the reload below
                    // reports onAdLoaded.
                    setTypeStatus(2, false);
                    // Load another ad.
                    interstitialAd.loadAd(adRequest);
                    sendCloseBroadcast();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(errorCode);
                    setTypeStatus(2, false);
                    // Every error, network errors included, retries up to four more times:
                    // failures 1 to 4 reload, the fifth stops.
                    failedAttempts++;
                    // Retry until five failures have been counted.
                    if (failedAttempts < 5) {
                        if (interstitialAd != null && adRequest != null) {
                            interstitialAd.loadAd(adRequest);
                        }
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    super.onAdLeftApplication();
                }
            });
        }
    }

    /**
     * Supports the requests from {@link #loadAdType(Context, int)} when the ad type is banner ad.
     * It will load the banner ad which can be later displayed at any time via the
     * {@link #getBannerView(Context, String)} method.
     */
    private void loadBanner(final Context context) {
        // Check if the ad unit is provided. If it is not, mark the banner as not ready.
        if (getParam("40").length() == 0) {
            // With no ad unit, no view is created; getBannerView then keeps returning null and
            // calling this again.
            setTypeStatus(1, false);
            return;
        }

        if (context != null) {

            // Any earlier timeout is cancelled so an old task cannot mark a newer banner as not
            // ready.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            refreshTimer = new Timer();
            TimerTask refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, not the main thread, 7000 ms after scheduling
                    // unless a callback cancels it first. The timer is ended so that
                    // getBannerView loads a new banner.
                    setTypeStatus(1, false);
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                }
            };

            // A new view replaces any earlier one; a previous view still attached to a layout is
            // not removed here.
            bannerView = new AdView(context.getApplicationContext());
            bannerView.setAdUnitId(getParam("40"));
            bannerView.setAdSize(AdSize.SMART_BANNER);

            // Start loading the ad in the background.
            // Perform null check
            if (bannerView != null) {

                bannerView.setVisibility(View.VISIBLE);

                final AdRequest adRequest = new AdRequest.Builder().build();
                bannerView.loadAd(adRequest);

                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        super.onAdLoaded();
                        // Stopping the timer keeps the 7 second timeout from overriding this ready
                        // status.
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                        setTypeStatus(1, true);
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the banner ad is closed.
                        setTypeStatus(1, false);
                        // Reuses the same request object to fetch a fresh banner.
                        bannerView.loadAd(adRequest);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        super.onAdFailedToLoad(errorCode);
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                        setTypeStatus(1, false);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                        super.onAdLeftApplication();
                    }
                });
            }
            // Mark the banner as not ready if it has not loaded within 7 seconds.
            if (refreshTimer != null && refreshTask != null) {
                // Scheduled after loadAd; if a callback already cancelled and nulled the timer,
                // the check skips scheduling.
                refreshTimer.schedule(refreshTask, 7000);
            }
        }
    }

    /**
     * Gets the current view which can later presented in a view.
     *
     * @param context Activity context (where the ad will be displayed).
     * @param adType Ad type name (not used by this provider).
     * @return View that presents the ad. It can be added to a view layout.
     */
    @Override
    public ViewGroup getBannerView(Context context, String adType) {
        // The cast requires an Activity context; any other non-null Context throws
        // ClassCastException.
        if (context != null && !((Activity)context).isFinishing()) {
            if (bannerView != null) {
                // Detach the view from its previous parent.
                if (bannerView.getParent() != null) {
                    ((ViewGroup)bannerView.getParent()).removeView(bannerView);
                    // Hide the ad view temporarily.
                    bannerView.setVisibility(View.INVISIBLE);
                    // Show the banner again after a short delay.
                    new CountDownTimer(500, 250) {
                        // Only onFinish matters: the view is hidden for about 500 ms after being
                        // moved to a new parent.
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            // Show the ad view again.
                            bannerView.setVisibility(View.VISIBLE);
                        }
                    }.start();
                }
                // Reload the banner if it is not ready nor loading, then return the banner view.
                if (!isTypeReady(1) && refreshTimer == null) {
                    // A banner that failed or timed out is replaced by a new view, which is the
                    // one returned.
                    loadBanner(context);
                }

                return bannerView;
            } else {
                // The first call only starts loading and returns null; a later call returns the
                // view.
                setTypeStatus(1, false);
                loadBanner(context);
            }
        }

        return null;
    }

    /**
     * Displays a previously loaded interstitial ad, or starts loading one if none is ready.
     *
     * @param context Activity context (where the ad will be displayed).
     * @param adType Ad type name passed on to the base class.
     */
    @Override
    public void showAd(Context context, String adType) {
        super.showAd(context, adType);

        if (interstitialAd != null) {

            if (interstitialAd.isLoaded()) {
                // Cleared before showing so the same ad is not reported ready twice; the close
                // callback loads the next one.
                setTypeStatus(2, false);
                interstitialAd.show();
                sendShowBroadcast();
            } else {
                // When not loaded, the load restarts and this call shows nothing.
                loadInterstitial(context);
            }
        }
    }
}
