/*
 * Stand-in for AppLovinNativeAd of the AppLovin SDK: the members that AppLovinAdapter reads. The
 * native ad service never hands one out here, since nothing is fetched.
 */
package com.applovin.nativeAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLovinNativeAd {

    private long adId;
    private String title;
    private String ctaText;
    private String iconUrl;
    private String imageUrl;
    private String impressionTrackingUrl;
    private String clickUrl;

    public long getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public void launchClickTarget(Context context) {
        if (clickUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
