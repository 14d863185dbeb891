package com.melteVan.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides access to Applovin ads via the AdProvider (which only provides a common interface).
 * This class handles interstitial and native ads.
 * <br><br>
 * For further information, see the base class.
 *
 */
public class AppLovinProvider extends AdProviderBase {
    /** Interstitial ad provider. */
    private AppLovinInterstitialAdDialog interstitialDialog;

    /**
     * The last received interstitial ad, displayed through the interstitial dialog.
     */
    private AppLovinAd loadedAd;

    /**
     * An array list where the class will keep the native ads. @see com.applovin.nativeAds.AppLovinNativeAd
     */
    private ArrayList<AdSet> nativeAds = new ArrayList<>();
    /** How many native ads will try to load. */
    private int nativeAdCount = 10;

    /** Timer that marks the native ads as not ready if they have not loaded within 3.5 seconds. */
    private Timer refreshTimer;

    /**
     * Initializes a constructor with a provided context.
     *
     * @param context Context which can be used when making requests.
     */
    public AppLovinProvider(Context context) {
        super(context);
    }

    /**
     * Loads a specific type of ad which will be displayed during the lifecycle of the object.
     *
     * @param adType Integer which indicates which type of ad should be loaded from the supported ad sources.
     */
    @Override
    public void loadAdType(Context context, int adType) {
        super.loadAdType(context, adType);

        if (adType == 2) {
            // The cast requires an Activity context for interstitials.
            interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), (Activity) context);
            interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {

                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    sendCloseBroadcast();
                }
            });
            loadInterstitial(context);
            setTypeLoaded(adType, true);
        } else if (adType == 4) {
            // Type 4 loads native ads; other types besides 2 and 4 are ignored and not marked
            // loaded.
            loadNativeAds(context);
            setTypeLoaded(adType, true);
        }
    }

    /**
     * Supports the requests from {@link #loadAdType(Context, int)} when the ad type is interstitial ad.
     * It will load the interstitial ad which can be later displayed at any time via the
     * {@link #showAd(android.content.Context, String)} method.
     */
    private void loadInterstitial(final Context context) {
        // Loading happens only with an Activity context; otherwise the type status is left as it
        // was.
        if ( context != null && context instanceof Activity) {
            final AppLovinAdService appLovinAdService = AppLovinSdk.getInstance(context).getAdService();
            final AppLovinAdLoadListener listener = new AppLovinAdLoadListener() {

                // The count of the failed ads
                int failedAttempts = 0;

                /**
                 * Keeps the received ad and marks the interstitial as ready.
                 * @param appLovinAd Ad can be null, so we need to check if it is or not.
                 */
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if ( appLovinAd != null ) {
                        loadedAd = appLovinAd;
                        setTypeStatus(2, true);
                        failedAttempts = 0;
                    }
                }

                /**
                 * If the ad is not received. We can check what type of error it is and respond
                 * appropriately.
                 * @param i Integer representing an error code.
                 */
                @Override
                public void failedToReceiveAd(int i) {
                    setTypeStatus(2, false);
                    // Every error code, -102 and -103 included, retries until five failures
                    // have been counted.
                    failedAttempts++;
                    // A retry reuses this listener, so its count grows until the limit.
                    if (failedAttempts < 5) {
                        appLovinAdService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
                    }
                }
            };

            // Initialize the ad load and wait for a loaded interstitial ad.
            appLovinAdService.loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
        }
    }

    /**
     * Loads the native ads provided by the Applovin API. It will make a request with
     * the provided context and a limit that will specify how many items should be
     * retrieved from the API.
     * <br>
     * It also starts a timer which marks the native ads as not ready if the request has not
     * finished in time.
     *
     * @param context Activity context involved in the request.
     */
    private void loadNativeAds(Context context) {
        if (context != null) {

            // Clears earlier ads before the request, so getNativeAds returns an empty list until
            // the new load finishes.
            nativeAds.clear();

            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            refreshTimer = new Timer();
            TimerTask refreshTask = new TimerTask() {
                @Override
                public void run() {
                    setTypeStatus(4, false);
                }
            };

            // Prepare the native ad specific listener that will keep track of a native ad
            // events.
            final AppLovinNativeAdLoadListener listener = new AppLovinNativeAdLoadListener() {
                @Override

                public void onNativeAdsLoaded(List loadedAds) {
                    ListIterator<AppLovinNativeAd> listIterator = loadedAds.listIterator();
                    // Keeps at most nativeAdCount items even if the service returns more.
                    while ( listIterator.hasNext() && nativeAds.size() < nativeAdCount ) {
                        AppLovinAdapter adapter = new AppLovinAdapter();
                        adapter.bindNativeAd(listIterator.next());
                        nativeAds.add(adapter);
                    }
                    // Stops the 3.5 second timeout so it cannot clear the ready status set below.
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                    setTypeStatus(4, true);
                }

                @Override
                public void onNativeAdsFailedToLoad(int i) {
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                    setTypeStatus(4, false);
                }
            };

            // Set the native ad limit from the provided parameter.
            if (getParam("207").length() != 0 &&
                    !getParam("207").equalsIgnoreCase("0") ) {
                try {
                    // A non-numeric value falls back to 10; "0" and empty keep the current count.
                    nativeAdCount = Integer.valueOf(getParam("207"));
                } catch (Exception ex){
                    nativeAdCount = 10;
                }
            }

            // Start loading the native ad.
            AppLovinSdk.getInstance(context).getNativeAdService().loadNativeAds(
                    nativeAdCount, listener);

            // Mark the native ads as not ready if they have not loaded within 3.5 seconds.
            if (refreshTimer != null && refreshTask != null) {
                // The timeout only changes status; ads that arrive later still set the type ready.
                refreshTimer.schedule(refreshTask, 3500);
            }
        }
    }

    /**
     * Displays a previously loaded interstitial ad and starts loading the next one.
     *
     * @param context Activity context (where the ad will be displayed).
     * @param adType Ad type name passed on to the base class.
     */
    @Override
    public void showAd(Context context, String adType) {
        super.showAd(context, adType);

        // loadedAd is not cleared after showing, so a later call can show the same ad again before
        // a new one arrives.
        if (interstitialDialog != null && loadedAd != null) {
            setTypeStatus(2, false);
            // A non-empty parameter 206 is passed as the placement name.
            if(getParam("206").length() > 0) {
                interstitialDialog.showAndRender(loadedAd, getParam("206"));
            } else {
                interstitialDialog.showAndRender(loadedAd);
            }
            sendShowBroadcast();
            // Prepare the next ad to be shown immediately.
            loadInterstitial(context);
        }
    }


    /**
     * Gets the native ads loaded by this class.
     *
     * @param context Activity context (where the ad will be displayed).
     * @param adType Ad type name (not used by this provider).
     * @return Array list of {@link AdSet} items holding the loaded native ads.
     */
    @Override
    public ArrayList<AdSet> getNativeAds(Context context, String adType) {
        // Returns the live list, which is cleared and refilled on each load.
        return nativeAds;
    }
}
