/*
 * Stand-in for the AdColony SDK's video ad of a zone, which its callers name s: a(i) sets its
 * listener, f() shows it. With the zone's ad available and an activity resumed, the listener hears
 * started, then finished; otherwise only finished (posted to the main looper).
 */
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class s extends g {

    private final String zone;
    private i listener;

    public s(String zone) {
        this.zone = zone;
    }

    public s a(i listener) {
        this.listener = listener;
        return this;
    }

    public void f() {
        Handler handler = new Handler(Looper.getMainLooper());
        if (f.activity != null && "active".equals(f.c(zone))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.b(s.this);
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.a(s.this);
            }
        });
    }
}
