/*
 * Keeps ready and loaded flags for ad types 1 to 6, a string parameter map and a weight, and sends
 * local broadcasts when readiness changes or an ad is shown or closed. Subclasses override the
 * empty lifecycle, load and show hooks and report results through setTypeStatus. The constructor
 * builds the shared providerIntent and the broadcast manager, which setTypeStatus and the send
 * methods then use. Every readiness broadcast reuses that one intent, so extras set for one type
 * are still on it for the next broadcast.
 */
package com.melteVan.ads;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AdProviderBase {
    /**
     * Keyed by type id, with entries only for 1 to 6. Any other id looks up null, and the
     * accessors below then treat it as not ready and not loaded.
     */
    private HashMap<Integer, ProviderTypeState> typeStates;
    private HashMap<String, String> paramMap;
    private int weight = 0;

    public AdProviderBase(Context context) {
        paramMap = new HashMap<>();
        typeStates = new HashMap<Integer, ProviderTypeState>();
        typeStates.put(1, (new ProviderTypeState(false, false)));
        typeStates.put(2, (new ProviderTypeState(false, false)));
        typeStates.put(3, (new ProviderTypeState(false, false)));
        typeStates.put(4, (new ProviderTypeState(false, false)));
        typeStates.put(5, (new ProviderTypeState(false, false)));
        typeStates.put(6, (new ProviderTypeState(false, false)));
        // Every readiness broadcast from setTypeStatus sends this same object, so its extras build
        // up across calls.
        providerIntent = new Intent("providerreadyinten");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Puts the id on the shared intent, so each later readiness broadcast carries it until it is
     * set again.
     */
    public void setProviderReadyId(String proID){
        providerIntent.putExtra("providerreadyID",proID);
    }
    public void onPause(Context activity) {
    }

    public void onResume(Context activity) {
    }

    /**
     * The default returns an empty layout, so callers get a view even from providers without
     * banners.
     */
    public ViewGroup getBannerView(Context activity, String placement) {
        return new RelativeLayout(activity);
    }

    public void onPrepare(Context activity, String placement) {
    }

    public void showAd(Context activity, String placement) {
    }

    public ViewGroup getNativeView(Context activity, String placement) {
        return new RelativeLayout(activity);
    }

    /**
     * Null means the provider has no native list; only overriding subclasses return one.
     */
    public ArrayList<AdSet> getNativeAds(Context activity, String placement) {
        return null;
    }

    public void loadAdType(Context context, int type) {
    }

    public void setParam(String key, String value) {
        paramMap.put(key, value);
    }

    public String getParam(String key) {
        // A missing key gives an empty string rather than null, which is why subclasses test
        // getParam(...).length() == 0 to find unset configuration.
        return (paramMap.get(key) != null ? paramMap.get(key) : "");
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isTypeReady(int type) {
        return (typeStates != null && typeStates.get(type) != null ? typeStates.get(type).isReady() : false);
    }

    /**
     * Sets the extra for types 1, 4, 5 or 6 back to false on the shared intent without
     * broadcasting; types 2 and 3 have no extra. It only changes what the next broadcast from
     * setTypeStatus carries.
     */
    public void resetTypeFlag(int type) {
        switch(type){
            case 1:
                providerIntent.putExtra("providerBannerts",false);
                break;
            case 4:
                providerIntent.putExtra("providerNativets",false);
                break;
            case 5:
                providerIntent.putExtra("providerStickezts",false);
                break;
            case 6:
                providerIntent.putExtra("providerInterstitalt",false);
                break;
        }
    }
    /**
     * Stores the ready flag, then for types 1, 4, 5 and 6 sets that type's extra to true and
     * broadcasts. The extra is true even when status is false, so it marks which type reported,
     * not the value. Types 2 and 3 change the flag without broadcasting, and unknown ids are
     * ignored.
     */
    public void setTypeStatus(int type, boolean status) {
        if (typeStates != null && typeStates.get(type) != null) {
            typeStates.get(type).setReady(status);
            switch(type){
                case 1:
                    providerIntent.putExtra("providerBannerts",true);
                    localBroadcastManager.sendBroadcast(providerIntent);
                    break;
                case 4:
                    providerIntent.putExtra("providerNativets",true);
                    localBroadcastManager.sendBroadcast(providerIntent);
                    break;
                case 5:
                    providerIntent.putExtra("providerStickezts",true);
                    localBroadcastManager.sendBroadcast(providerIntent);
                    break;
                case 6:
                    providerIntent.putExtra("providerInterstitalt",true);
                    localBroadcastManager.sendBroadcast(providerIntent);
                    break;
            }
        }
    }
    /**
     * The constructor fills both fields; SuperSonicAdProvider and UnityAdsProvider later replace
     * localBroadcastManager in loadAdType.
     */
    Intent providerIntent;
    LocalBroadcastManager localBroadcastManager;

    public boolean isTypeLoaded(int type) {
        return (typeStates != null && typeStates.get(type) != null ? typeStates.get(type).isLoaded() : false);
    }

    public void setTypeLoaded(int type, boolean status) {
        if (typeStates != null && typeStates.get(type) != null) {
            typeStates.get(type).setLoaded(status);
        }
    }
    /**
     * The send methods below create a fresh intent each time, so unlike providerIntent these carry
     * no extras left over from earlier sends.
     */
    Intent mainIntent;
    Intent stickezIntent;

    /**
     * Posts "close" on cmsIntentMain; subclasses call it when an ad is dismissed or when a show
     * cannot happen.
     */
    public void sendCloseBroadcast() {
        mainIntent = new Intent("cmsIntentMain");
        mainIntent.putExtra("intentMainMessage", "close");
        localBroadcastManager.sendBroadcast(mainIntent);
    }

    public void sendShowBroadcast() {
        mainIntent = new Intent("cmsIntentMain");
        mainIntent.putExtra("intentMainMessage", "show");
        localBroadcastManager.sendBroadcast(mainIntent);
    }

    /**
     * Uses the same action as the show and close messages, but with its own message and the
     * caller's action id attached.
     */
    public void sendStickezShow(String actionid) {
        stickezIntent = new Intent("cmsIntentMain");
        stickezIntent.putExtra("intentMainMessage", "STICKEEZShow");
        stickezIntent.putExtra("intentMainActionid", actionid);
        localBroadcastManager.sendBroadcast(stickezIntent);
    }
}
