/*
 * Adapts the com.jirbo.adcolony classes to the AdProviderBase contract and relays zone
 * availability through local broadcasts on the "intentAdColony" action. loadAdType records each
 * requested ad type and registers zoneStatusReceiver once. startZones and a(boolean, String) send
 * zone status broadcasts, and the receiver applies only those for the zone equal to param "33" to
 * every recorded type. The localBroadcastManager field is assigned in loadAdType, so startZones
 * and the callbacks that send broadcasts rely on loadAdType having run first.
 */
package com.melteVan.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melteVan.AdConfig;

import java.util.ArrayList;

public class AdColonyProvider extends AdProviderBase implements com.jirbo.adcolony.h, com.jirbo.adcolony.i, com.jirbo.adcolony.q {

    /**
     * Ad types passed to loadAdType. Duplicates are kept, so a type requested twice has its status
     * set twice for each matching broadcast.
     */
    ArrayList<Integer> pendingAdTypes;

    boolean initialized = false;
    boolean receiverRegistered = false;

    public AdColonyProvider(Context context) {
        super(context);
        pendingAdTypes = new ArrayList<>();
    }

    @Override
    public void loadAdType(Context context, int adType) {
        super.loadAdType(context, adType);

        // Without both params the method returns before the type is recorded, the receiver
        // registered or the type marked loaded.
        if (getParam("32").length()==0 || getParam("33").length()==0) return;

        pendingAdTypes.add(adType);
        // The receiver is registered once; it updates every pending type.
        if (!receiverRegistered) LocalBroadcastManager.getInstance(context).registerReceiver(zoneStatusReceiver,
                new IntentFilter("intentAdColony"));
        receiverRegistered = true;

        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // The type is marked loaded as soon as it is requested; its status arrives later through
        // zoneStatusReceiver.
        setTypeLoaded(adType, true);
    }

    public void startZones(Context context, String[] zones) {
        // On null input the method returns before initialized is set and before any broadcast is
        // sent.
        if (context == null || zones == null) return;
        String version = "version:1.0,store:google";
        com.jirbo.adcolony.f.a((Activity) context, version,getParam("32"), zones);
        com.jirbo.adcolony.f.a((com.jirbo.adcolony.q) this);
        com.jirbo.adcolony.f.a((com.jirbo.adcolony.h) this);
        com.jirbo.adcolony.f.a((Activity) context);
        initialized = true;
        if (AdConfig.broadcastZoneStatus) {
            for (int i = 0; i < zones.length; i++) {
                Intent intent = new Intent("intentAdColony");
                intent.putExtra("adColonyVideoZone", zones[i]);
                // The status extra is true only when the string f.c returns for the zone equals
                // "active", ignoring case.
                if (com.jirbo.adcolony.f.c(zones[i]).equalsIgnoreCase("active")) {
                    intent.putExtra("adColonyVideoZoneStatus", true);
                } else {
                    intent.putExtra("adColonyVideoZoneStatus", false);
                }
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        com.jirbo.adcolony.f.c();
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        com.jirbo.adcolony.f.a((Activity) context);
    }

    @Override
    public void showAd(Context context,String placement) {
        super.showAd(context,placement);
        // The same param guard as loadAdType. Any exception from the show calls is swallowed, so a
        // failed show gives the caller no signal.
        if (getParam("32").length()==0 || getParam("33").length()==0) return;
        if (context == null) return;
        try {
            com.jirbo.adcolony.f.a((Activity) context);
            new com.jirbo.adcolony.s(getParam("33")).a(this).f();
        }
        catch(Exception ex) {
            // ignore
        }
    }

    /**
     * Only broadcasts whose zone equals param "33", ignoring case, are applied. A missing status
     * extra counts as false.
     */
    private BroadcastReceiver zoneStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String zone = intent.getStringExtra("adColonyVideoZone");
            if (zone.equalsIgnoreCase(getParam("33"))) {
                for (int i = 0; i< pendingAdTypes.size(); i++) {
                    setTypeStatus(pendingAdTypes.get(i), intent.getBooleanExtra("adColonyVideoZoneStatus", false));
                }
            }
        }
    };

    /**
     * Republishes availability as the same intent that startZones sends, so zoneStatusReceiver
     * handles both sources alike.
     */
    @Override
    public void a(boolean available, String zone) {
        Intent intent = new Intent("intentAdColony");
        intent.putExtra("adColonyVideoZone", zone);
        intent.putExtra("adColonyVideoZoneStatus", available);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void a(com.jirbo.adcolony.g ad) {
        sendCloseBroadcast();
    }

    @Override
    public void b(com.jirbo.adcolony.g ad) {
        sendShowBroadcast();
    }

    /**
     * The "reward" message goes out on the "cmsIntentMain" action only when reward.a() returns
     * true.
     */
    @Override
    public void a(com.jirbo.adcolony.r reward) {
        if (reward.a()) {
            Intent intent = new Intent("cmsIntentMain");
            intent.putExtra("intentMainMessage", "reward");
            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
