package com.melteVan.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Provides access to Chartboost ads via the AdProvider (which only provides a common interface).
 * This class handles interstitial, startup and rewarded video ads.
 * <br><br>
 * For further information, see the base class.
 *
 */
public class ChartboostProvider extends AdProviderBase {

    /**
     * Listener provided by the class that will handle all callbacks from the Chartboost API.
     */
    private ChartboostDelegate chartboostListener = new ChartboostDelegate() {

        /**
         * Allows every interstitial request.
         *
         * @param where The name of the location.
         * @return Always true.
         */
        @Override
        public boolean shouldRequestInterstitial(String where) {
            return true;
        }

        /**
         * Allows every interstitial to be displayed.
         *
         * @param where The name of the location.
         * @return Always true.
         */
        @Override
        public boolean shouldDisplayInterstitial(String where) {
            return true;
        }

        /**
         * Called when an ad is cached successfully. Marks the matching ad type as ready and
         * broadcasts its status.
         *
         * @param where The name of the location where the cache event was called.
         */
        @Override
        public void didCacheInterstitial(String where) {

            Intent intent = new Intent("intentChartboost");
            // The "Startup" location maps to type 6; every other location maps to type 2.
            if ( where.equalsIgnoreCase("Startup") ) {
                intent.putExtra("chartboostAdType", 6);
            } else {
                intent.putExtra("chartboostAdType", 2);
            }

            intent.putExtra("chartboostStatus", true);

            if ( where.equalsIgnoreCase("Startup") ) {
                setTypeStatus(6, true);
            } else {
                setTypeStatus(2, true);
            }

            // The receiver repeats the same status update when this broadcast arrives, so each
            // status is set twice.
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Called after an ad is attempted to be cached, but fails. Marks the matching ad type
         * as not ready and broadcasts its status.
         *
         * @param where The name of the location where the cache attempt event was called.
         * @param error The reason for why the cache request failed.
         */
        @Override
        public void didFailToLoadInterstitial(String where, CBError.CBImpressionError error) {

            Intent intent = new Intent("intentChartboost");
            if ( where.equalsIgnoreCase("Startup")) {
                intent.putExtra("chartboostAdType", 6);
            } else {
                intent.putExtra("chartboostAdType", 2);
            }

            intent.putExtra("chartboostStatus", false);

            if ( where.equalsIgnoreCase("Startup") ) {
                setTypeStatus(6, false);
            } else {
                setTypeStatus(2, false);
            }

            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void didDismissInterstitial(String where) {

        }

        /**
         * Sends the close broadcast and caches the next ad for the default location.
         *
         * @param where The name of the location.
         */
        @Override
        public void didCloseInterstitial(String where) {
            sendCloseBroadcast();
            // Only the Default location is cached again; Startup ads are not reloaded here.
            if ( where.equalsIgnoreCase("Default") ) {
                Chartboost.cacheInterstitial("Default");
            }
        }

        /**
         * Sends the close broadcast, closes the impression and caches the next ad for the
         * default location.
         *
         * @param where The name of the location.
         */
        @Override
        public void didClickInterstitial(String where) {
            sendCloseBroadcast();
            // A click ends the impression, so the close broadcast is sent here as well as in the
            // close callback.
            Chartboost.closeImpression();
            if ( where.equalsIgnoreCase("Default") ) {
                Chartboost.cacheInterstitial("Default");
            }
        }

        /**
         * Sends the show broadcast and marks the matching ad type as not ready.
         *
         * @param where The name of the location.
         */
        @Override
        public void didDisplayInterstitial(String where) {

            sendShowBroadcast();

            Intent intent = new Intent("intentChartboost");
            if ( where.equalsIgnoreCase("Startup")) {
                intent.putExtra("chartboostAdType", 6);
            } else {
                intent.putExtra("chartboostAdType", 2);
            }

            intent.putExtra("chartboostStatus", false);

            if ( where.equalsIgnoreCase("Startup") ) {
                setTypeStatus(6, false);
            } else {
                setTypeStatus(2, false);
            }

            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Called when a rewarded video is cached. Marks the video type as ready.
         */
        @Override
        public void didCacheRewardedVideo(String where) {
            super.didCacheRewardedVideo(where);

            Intent intent = new Intent("intentChartboost");
            intent.putExtra("chartboostAdType", 3);
            intent.putExtra("chartboostStatus", true);

            setTypeStatus(3, true);

            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Called after a video has completed and the user should be rewarded.
         *
         * @param where         The name of the location for the impression event.
         * @param currencyTotal The reward amount.
         */
        @Override
        public void didCompleteRewardedVideo(String where, int currencyTotal) {
            super.didCompleteRewardedVideo(where, currencyTotal);

            // Prompt the user to give the reward
            Intent intent = new Intent("cmsIntentMain");
            // The main listener gets "reward" only after a completed video, not on display or
            // click.
            intent.putExtra("intentMainMessage", "reward");
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Sends the close broadcast and closes the impression.
         *
         * @param where The name of the location for the impression event.
         */
        @Override
        public void didClickRewardedVideo(String where) {
            sendCloseBroadcast();
            Chartboost.closeImpression();
        }

        /**
         * Sends the close broadcast and caches the next rewarded video.
         *
         * @param where The location name.
         */
        @Override
        public void didCloseRewardedVideo(String where) {
            super.didCloseRewardedVideo(where);
            sendCloseBroadcast();
            // Uses the same location name as the initial cache in loadAdType.
            Chartboost.cacheRewardedVideo("GItem Store");
        }

        /**
         * Sends the show broadcast and marks the video type as not ready.
         *
         * @param where The name of the location for the impression event.
         */
        @Override
        public void didDisplayRewardedVideo(String where) {
            super.didDisplayRewardedVideo(where);
            sendShowBroadcast();

            Intent intent = new Intent("intentChartboost");
            intent.putExtra("chartboostAdType", 3);
            intent.putExtra("chartboostStatus", false);
            setTypeStatus(3, false);
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Called when a rewarded video failed to load. Marks the video type as not ready.
         *
         * @param where The name of the location where the attempt to cache failed occurred.
         * @param error The reason for why the cache request failed.
         */
        @Override
        public void didFailToLoadRewardedVideo(String where, CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(where, error);

            Intent intent = new Intent("intentChartboost");
            intent.putExtra("chartboostAdType", 3);
            intent.putExtra("chartboostStatus", false);
            setTypeStatus(3, false);
            localBroadcastManager.sendBroadcast(intent);
        }
    };

    /**
     * Broadcast receiver that updates the status of an ad type from the broadcast extras.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent != null ) {
                // A missing type extra gives 0 and a missing status gives false.
                setTypeStatus(intent.getIntExtra("chartboostAdType", 0),
                        intent.getBooleanExtra("chartboostStatus", false));
            }
        }
    };

    private boolean receiverRegistered = false;

    /**
     * Initializes a constructor with a provided context.
     *
     * @param context Context which can be used when making requests.
     */
    public ChartboostProvider(Context context) {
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

        // Without both parameter 90 and 91 nothing starts and the type is not marked loaded.
        if ( getParam("90").length() == 0 || getParam("91").length() == 0 ) {
            return;
        }

        // The context must be an Activity; each call starts the SDK and registers the delegate
        // again.
        Chartboost.startWithAppId((Activity) context, getParam("90"), getParam("91"));
        Chartboost.setDelegate(chartboostListener);

        Chartboost.onCreate((Activity) context);

        Chartboost.onStart((Activity)context);
        Chartboost.onResume((Activity)context);

        // The receiver is registered once, so repeated loads add no duplicate registrations.
        if (!receiverRegistered) LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver, new IntentFilter("intentChartboost"));
        receiverRegistered = true;
        // Must be set before any delegate callback, as they broadcast through this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        if ( adType == 2 ) {
            // Interstitial views use the Default location
            Chartboost.cacheInterstitial("Default");
        } else if ( adType == 6 ) {
            // Startup ads use the Startup location
            Chartboost.cacheInterstitial("Startup");
        } else if ( adType == 3 ) {
            // Video rewards use the item store location
            Chartboost.cacheRewardedVideo("GItem Store");
        }

        setTypeLoaded(adType, true);
    }

    /**
     * Displays the interstitial for the default location, or else a cached startup ad or
     * rewarded video.
     *
     * @param context Activity context (where the ad will be displayed).
     * @param adType Ad type name passed on to the base class.
     */
    @Override
    public void showAd(Context context, String adType) {
        super.showAd(context, adType);

        if (context != null) {
            // The lifecycle calls are repeated for the showing Activity before the Default
            // ad is shown.
            Chartboost.onCreate((Activity)context);

            Chartboost.onStart((Activity)context);
            Chartboost.onResume((Activity)context);

            // The Default interstitial comes first; a Startup ad or rewarded video is shown when
            // only it is cached.
            if (!isTypeReady(2) && isTypeReady(6)) {
                Chartboost.showInterstitial("Startup");
            } else if (!isTypeReady(2) && isTypeReady(3)) {
                Chartboost.showRewardedVideo("GItem Store");
            } else {
                Chartboost.showInterstitial("Default");
            }
        }
    }
}
