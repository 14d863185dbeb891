/*
 * Stand-in for the AdColony SDK's entry class, which its callers name f: configure with an app
 * id and zones, add the availability and reward listeners, resume (a(Activity)) and pause (c()),
 * and the status of a zone. Nothing is fetched: each configured zone becomes available at once,
 * reported to the availability listeners (posted to the main looper).
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

public class f {

    static Activity activity;
    /** Configured zones, true once a zone's ad is available. */
    static final HashMap<String, Boolean> zones = new HashMap<>();
    static final ArrayList<q> availabilityListeners = new ArrayList<>();

    public static void a(Activity host, String clientOptions, String appId, String... zoneIds) {
        activity = host;
        Handler handler = new Handler(Looper.getMainLooper());
        for (final String zone : zoneIds) {
            if (!zones.containsKey(zone)) zones.put(zone, false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    zones.put(zone, true);
                    for (q listener : new ArrayList<>(availabilityListeners)) {
                        listener.a(true, zone);
                    }
                }
            });
        }
    }

    public static void a(q listener) {
        if (!availabilityListeners.contains(listener)) availabilityListeners.add(listener);
    }

    public static void a(h listener) {
        // The video ads shown here give no reward, so a reward listener is never told.
    }

    public static void a(Activity host) {
        activity = host;
    }

    public static void c() {
        activity = null;
    }

    public static String c(String zone) {
        Boolean available = zones.get(zone);
        if (available == null) return "unknown";
        return available ? "active" : "loading";
    }
}
