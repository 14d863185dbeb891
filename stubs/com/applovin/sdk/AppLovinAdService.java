/*
 * Stand-in for AppLovinAdService of the AppLovin SDK. Nothing is fetched: a load succeeds at once
 * with an ad of the asked size (adReceived, posted to the main looper).
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    AppLovinAdService() {
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.adReceived(new AppLovinAd(size));
            }
        });
    }
}
