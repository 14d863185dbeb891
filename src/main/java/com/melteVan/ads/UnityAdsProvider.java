/*
 * Drives Unity Ads for types 2 and 3, using the game id in param 151 and the zone chosen by
 * getZoneId. A fetch success marks both types ready and a fetch failure marks both not ready. Each
 * status goes directly to setTypeStatus and out on intentUnityAds, which the receiver feeds back
 * into setTypeStatus, filtering by zone when the intent names one. SDK show and hide events become
 * cmsIntentMain show and close broadcasts. A completion with a false result sends a reward message
 * only while AdConfig.rewardEnabled is true, and showAd clears that flag before each show.
 */
package com.melteVan.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melteVan.AdConfig;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsProvider extends AdProviderBase {
    private BroadcastReceiver unityReceiver;
    private boolean receiverRegistered = false;

    public UnityAdsProvider(Context context) {
        super(context);
        unityReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // An intent that names a zone applies only when it matches this provider's zone,
                // ignoring case; intents without a zone apply to every instance. A missing type
                // gives 0, which setTypeStatus ignores.
                if (intent != null) {
                    if (intent.hasExtra("unityAdsVideoZones")) {
                        if (getZoneId().equalsIgnoreCase(intent.getStringExtra("unityAdsVideoZones")))
                            setTypeStatus(intent.getIntExtra("unityAdsAdType", 0), intent.getBooleanExtra("unityAdsStatus", false));
                    } else {
                        setTypeStatus(intent.getIntExtra("unityAdsAdType", 0), intent.getBooleanExtra("unityAdsStatus", false));
                    }
                }
            }
        };

    }

    @Override
    public void loadAdType(final Context context, int typeId) {
        super.loadAdType(context, typeId);
        // With no game id, the requested type is marked not ready and is not marked loaded.
        if (getParam("151").length() == 0) {
            setTypeStatus(typeId, false);
        } else {

            if (!receiverRegistered) LocalBroadcastManager.getInstance(context).registerReceiver((unityReceiver),
                    new IntentFilter("intentUnityAds"));
            receiverRegistered = true;
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            // Other type ids skip SDK setup but are still marked loaded below. The context must be
            // an Activity for types 2 and 3.
            if (typeId == 3 || typeId == 2) {
                // Runs on every load of type 2 or 3, each time with a new listener bound to this
                // instance.
                UnityAds.init((Activity) context, getParam("151"), new IUnityAdsListener() {
                    @Override
                    public void onHide() {
                        sendCloseBroadcast();
                    }

                    @Override
                    public void onShow() {
                        sendShowBroadcast();
                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoCompleted(String placementId, boolean result) {
                        if (!result && AdConfig.rewardEnabled) {
                            Intent rewardIntent = new Intent("cmsIntentMain");
                            rewardIntent.putExtra("intentMainMessage", "reward");
                            localBroadcastManager.sendBroadcast(rewardIntent);
                        }
                    }

                    @Override
                    public void onFetchCompleted() {
                        // Stores the SDK's zone in AdConfig the first time, so getZoneId can fall
                        // back to it when param 176 is empty.
                        if (AdConfig.unityZoneId == null)
                            AdConfig.unityZoneId = UnityAds.getZone();

                        Intent intent = new Intent("intentUnityAds");
                        intent.putExtra("unityAdsAdType", 3);
                        intent.putExtra("unityAdsStatus", true);
                        setTypeStatus(3, true);
                        localBroadcastManager.sendBroadcast(intent);

                        Intent intent_s = new Intent("intentUnityAds");
                        intent_s.putExtra("unityAdsAdType", 2);
                        intent_s.putExtra("unityAdsStatus", true);
                        setTypeStatus(2, true);
                        localBroadcastManager.sendBroadcast(intent_s);
                    }

                    @Override
                    public void onFetchFailed() {
                        Intent intent = new Intent("intentUnityAds");
                        intent.putExtra("unityAdsAdType", 3);
                        intent.putExtra("unityAdsStatus", false);
                        setTypeStatus(3, false);
                        localBroadcastManager.sendBroadcast(intent);

                        Intent intent_s = new Intent("intentUnityAds");
                        intent_s.putExtra("unityAdsAdType", 2);
                        intent_s.putExtra("unityAdsStatus", false);
                        setTypeStatus(2, false);
                        localBroadcastManager.sendBroadcast(intent_s);
                    }
                });
                // When AdConfig.initialized is true, readiness is reported at once from canShow
                // rather than waiting for a fetch callback. Both types get the same value, and
                // both intents go out together.
                if (AdConfig.initialized) {
                    UnityAds.changeActivity((Activity) context);
                    Intent intent = new Intent("intentUnityAds");
                    intent.putExtra("unityAdsAdType", 3);
                    final Intent intent_s = new Intent("intentUnityAds");
                    intent_s.putExtra("unityAdsAdType", 2);

                    if (UnityAds.canShow()) {

                        intent.putExtra("unityAdsStatus", true);
                        setTypeStatus(3, true);
                        intent_s.putExtra("unityAdsStatus", true);
                        setTypeStatus(2, true);

                    } else {
                        intent.putExtra("unityAdsStatus", false);
                        setTypeStatus(3, false);
                        intent_s.putExtra("unityAdsStatus", false);
                        setTypeStatus(2, false);
                    }
                    localBroadcastManager.sendBroadcast(intent);
                    localBroadcastManager.sendBroadcast(intent_s);
                }
            }
            setTypeLoaded(typeId, true);
        }

    }

    /**
     * Picks the zone from param 176 first, then the cached AdConfig.unityZoneId, then the literal
     * rewardedVideoZone. Example: with 176 empty and nothing cached, the result is
     * rewardedVideoZone.
     */
    private String getZoneId() {
        return getParam("176").length() == 0 ? (AdConfig.unityZoneId != null ? AdConfig.unityZoneId : "rewardedVideoZone") : getParam("176");
    }

    @Override
    public void showAd(Context activity, String placement) {
        super.showAd(activity, placement);
        if (getParam("151").length() != 0) {
            if (activity != null) {
                // Any exception, including a failed Activity cast, ends the call with nothing
                // shown and no status broadcast.
                try {
                    UnityAds.changeActivity((Activity) activity);
                    boolean isSetZone = UnityAds.setZone(getZoneId());
                    // Shows only when both setZone and canShow return true.
                    if (UnityAds.canShow() && isSetZone) {
                        // Cleared before showing, so onVideoCompleted sends no reward for this
                        // show unless the flag is set again.
                        AdConfig.rewardEnabled = false;
                        UnityAds.show();
                    } else {
                        // Tagged with the zone id, so the receiver in each instance applies this
                        // failure only if its own zone matches.
                        Intent intent_s = new Intent("intentUnityAds");
                        intent_s.putExtra("unityAdsAdType", 2);
                        intent_s.putExtra("unityAdsStatus", false);
                        intent_s.putExtra("unityAdsVideoZones", getZoneId());
                        setTypeStatus(2, false);
                        localBroadcastManager.sendBroadcast(intent_s);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

}
