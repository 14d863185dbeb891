/*
 * Stand-in for AppLovinPostbackService of the AppLovin SDK. Nothing is sent out, so a postback
 * ends in onPostbackFailure (posted to the main looper).
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinPostbackService {

    /** The postback was not sent: there is no network here. */
    private static final int NOT_SENT = -1;

    AppLovinPostbackService() {
    }

    public void dispatchPostbackAsync(final String url, final AppLovinPostbackListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPostbackFailure(url, NOT_SENT);
                }
            }
        });
    }
}
