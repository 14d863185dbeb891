/*
 * Stand-in for AppLovinInterstitialAdDialog of the AppLovin SDK: showing an ad reports it
 * displayed, then hidden (posted to the main looper).
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog(Activity activity) {
        this.activity = activity;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void showAndRender(AppLovinAd ad) {
        showAndRender(ad, null);
    }

    /**
     * Shows nothing: adDisplayed then adHidden are posted at once, unlike the AppLovin SDK, where
     * adHidden comes only when the shown ad closes.
     */
    public void showAndRender(final AppLovinAd ad, String placement) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
