/*
 * Connects an ad SDK, reached through superSonicApi, to the base readiness flags. showAdsForTypes
 * requests the interstitial types 2 and 6 and type 3, and the interface callbacks report results
 * through setTypeStatus and an intentSuperSonic broadcast. The receiver registered in loadAdType
 * feeds those broadcasts back into setTypeStatus, so each status is applied twice: once directly
 * and once on receipt. Because the base class broadcasts nothing for types 2 and 3,
 * intentSuperSonic is the only notice of them. onPause and onResume pass the activity to the SDK.
 */
package com.melteVan.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melteVan.AdConfig;
import com.melteVan.util.DeviceInfo;

import java.util.ArrayList;

public class SuperSonicAdProvider extends AdProviderBase implements com.d.c.e.n, com.d.c.e.g {
    private final String tag = "SuperSonicProvider";
    private BroadcastReceiver receiver;
    /**
     * Guards against registering the receiver more than once with the broadcast manager.
     */
    private boolean receiverRegistered = false;
    private com.d.c.e.p superSonicApi;

    public SuperSonicAdProvider(Context context) {
        super(context);
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Missing extras give type 0, which has no entry in typeStates and is ignored, and
                // status false.
                setTypeStatus(intent.getIntExtra("superSonicAdType", 0), intent.getBooleanExtra("superSonicAdsStatus", false));
            }
        };
        superSonicApi = com.d.c.e.q.a();
    }

    @Override
    public void loadAdType(Context context, int typeId) {
        super.loadAdType(context, typeId);
        // With no key in param 185, only type 3 is marked not ready, whatever typeId was asked,
        // and nothing is marked loaded.
        if (getParam("185").length() == 0) {
            setTypeStatus(3, false);
        } else {
            // Registration happens once per instance, on the first call with a non-empty param
            // "185".
            if (!receiverRegistered) LocalBroadcastManager.getInstance(context).registerReceiver((receiver),
                    new IntentFilter("intentSuperSonic"));
            receiverRegistered = true;

            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            setTypeLoaded(typeId, true);
        }
    }

    public void showAdsForTypes(Context context, ArrayList<Integer> loadedTypes) {
        boolean interstitialRequested = false;
        com.supersonicads.sdk.a.a_2.a().a(context);
        if (superSonicApi != null) {
            for (int i = 0; i < loadedTypes.size(); i++) {
                // The Integer from the list is unboxed to compare with these int literals.
                if (loadedTypes.get(i) == 2 || loadedTypes.get(i) == 6) {
                    // Interstitial types 2 and 6 share one request
                    if (!interstitialRequested) {
                        // AdConfig.initialized picks the branch. The second branch registers this
                        // object as listener and passes key 185 and the user id.
                        if (AdConfig.initialized) {
                            superSonicApi.l_();
                        } else {
                            superSonicApi.a((com.d.c.e.g) this);
                            superSonicApi.a((Activity) context, getParam("185"), DeviceInfo.getUserId(context));
                        }
                        interstitialRequested = true;
                    }
                } else if (loadedTypes.get(i) == 3) {
                    // When o_() is true, type 3 is reported ready and broadcast at once. Otherwise
                    // this object is registered as listener and a request is made with key 185 and
                    // the user id.
                    if (superSonicApi.o_()) {
                        Intent intent = new Intent("intentSuperSonic");
                        intent.putExtra("superSonicAdType", 3);
                        intent.putExtra("superSonicAdsStatus", true);
                        setTypeStatus(3, true);
                        localBroadcastManager.sendBroadcast(intent);

                    } else {
                        superSonicApi.a((com.d.c.e.n) this);
                        superSonicApi.a_((Activity) context, getParam("185"), DeviceInfo.getUserId(context));
                    }
                }
            }
        }
        // Runs after the loop for any list of types, passing the activity just as onResume does.
        if (superSonicApi != null) {
            superSonicApi.a(((Activity) context));
        }
    }

    /**
     * Marks types 2 and 6 not ready and broadcasts each on intentSuperSonic; the receiver then
     * applies the same status again.
     */
    @Override
    public void a(com.d.c.c.g error) {
        Intent intent = new Intent("intentSuperSonic");
        intent.putExtra("superSonicAdType", 2);
        intent.putExtra("superSonicAdsStatus", false);
        setTypeStatus(2, false);
        localBroadcastManager.sendBroadcast(intent);

        Intent intent_s = new Intent("intentSuperSonic");
        intent_s.putExtra("superSonicAdType", 6);
        intent_s.putExtra("superSonicAdsStatus", false);
        setTypeStatus(6, false);
        localBroadcastManager.sendBroadcast(intent_s);
    }

    /**
     * Does exactly what a(error) does: types 2 and 6 become not ready, with a broadcast for each.
     */
    @Override
    public void b(com.d.c.c.g error) {
        Intent intent = new Intent("intentSuperSonic");
        intent.putExtra("superSonicAdType", 2);
        intent.putExtra("superSonicAdsStatus", false);
        setTypeStatus(2, false);
        localBroadcastManager.sendBroadcast(intent);

        Intent intent_s = new Intent("intentSuperSonic");
        intent_s.putExtra("superSonicAdType", 6);
        intent_s.putExtra("superSonicAdsStatus", false);
        setTypeStatus(6, false);
        localBroadcastManager.sendBroadcast(intent_s);
    }

    @Override
    public void c(com.d.c.c.g error) {

    }

    @Override
    public void d() {

    }

    /**
     * Affects type 3 only: it is marked not ready and broadcast as in the interstitial failures.
     */
    @Override
    public void d(com.d.c.c.g error) {
        Intent intent = new Intent("intentSuperSonic");
        intent.putExtra("superSonicAdType", 3);
        intent.putExtra("superSonicAdsStatus", false);
        setTypeStatus(3, false);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Passes the reported availability straight through as type 3's status, whether true or false.
     */
    @Override
    public void a(boolean available) {
        Intent intent = new Intent("intentSuperSonic");
        intent.putExtra("superSonicAdType", 3);
        intent.putExtra("superSonicAdsStatus", available);
        setTypeStatus(3, available);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void showAd(Context activity, String placement) {
        super.showAd(activity, placement);
        if (superSonicApi != null) {
            superSonicApi.a((Activity) activity);
        }
        // Shows only when n_() is true and the network is available. Otherwise show and close go
        // out back to back, so cmsIntentMain listeners get a full pair, and type 2 is marked not
        // ready.
        if (superSonicApi != null && superSonicApi.n_() && DeviceInfo.isNetworkAvailable(activity)) {
            superSonicApi.m_();
        } else {
            sendShowBroadcast();
            sendCloseBroadcast();
            Intent intent = new Intent("intentSuperSonic");
            intent.putExtra("superSonicAdType", 2);
            intent.putExtra("superSonicAdsStatus", false);
            setTypeStatus(2, false);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onPause(Context activity) {
        super.onPause(activity);
        // Null contexts are skipped; any other context must be an Activity for the cast.
        if (superSonicApi != null && activity != null) {
            superSonicApi.b((Activity) activity);
        }
    }

    @Override
    public void onResume(Context activity) {
        super.onResume(activity);
        if (superSonicApi != null && activity != null) {
            superSonicApi.a((Activity) activity);
        }
    }
}
