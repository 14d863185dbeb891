/*
 * Wraps an AppLovinNativeAd as an AdSet. bindNativeAd copies the ad's id, title, call-to-action
 * text and any non-empty icon and image URLs. attachClickHandler posts the impression URL through
 * the SDK postback service and sends clicks to the ad's click target. bindNativeAd must be called
 * first, because attachClickHandler does nothing while nativeAd is null.
 */
package com.melteVan.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdapter extends AdSet {

    AppLovinNativeAd nativeAd;
    /**
     * Tracks the impression post. It is set before dispatch and reset only by a failed post.
     */
    boolean impressionSent = false;

    /**
     * The icon is filed as "icon" and the main image as "splashH", so nextIconUrl and
     * nextSplashHUrl serve them. Binding twice adds the URLs again.
     */
    public void bindNativeAd(AppLovinNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        setAdId(String.valueOf(this.nativeAd.getAdId()));
        setTitle(this.nativeAd.getTitle());
        setCtaText(this.nativeAd.getCtaText());
        if (this.nativeAd.getIconUrl() != null && this.nativeAd.getIconUrl().length()>0) {
            addAd(new StringPair(this.nativeAd.getIconUrl()),"icon");
        }
        if (this.nativeAd.getImageUrl() != null && this.nativeAd.getImageUrl().length()>0) {
            addAd(new StringPair(this.nativeAd.getImageUrl()),"splashH");
        }
    }

    @Override
    public void attachClickHandler(final Activity activity, View view) {
        if (nativeAd != null && view != null && activity != null) {
            // The impression is posted once while a post is pending or has succeeded; a failed
            // post is retried on the next attach.
            if (!impressionSent) {
                AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
                if (sdk != null) {
                    impressionSent = true;
                    String postback = nativeAd.getImpressionTrackingUrl();
                    sdk.getPostbackService().dispatchPostbackAsync(postback, new AppLovinPostbackListener() {
                        @Override
                        public void onPostbackSuccess(String url) {
                            impressionSent = true;
                        }

                        @Override
                        public void onPostbackFailure(String url, int error) {
                            impressionSent = false;
                        }
                    });
                }
            }
            // Replaces any earlier listener on the view; a click goes straight to the SDK's click
            // target instead of clickUrl.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAd != null && activity != null) {
                        nativeAd.launchClickTarget(activity);
                    }
                }
            });
        }
    }
}
