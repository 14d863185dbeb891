/*
 * Wraps a com.facebook.ads NativeAd as an AdSet, copying its id, title, call-to-action text, and
 * icon and cover image URLs, and hands click handling and the AdChoices view to the SDK.
 */
package com.melteVan.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

public class FacebookAdapter extends AdSet {

    NativeAd nativeAd;

    public FacebookAdapter() { }

    public void bindNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        setAdId(this.nativeAd.getId());
        setTitle(this.nativeAd.getAdTitle());
        setCtaText(this.nativeAd.getAdCallToAction());
        // Each image is added only when the SDK returns an image object for it.
        if (this.nativeAd.getAdIcon() != null) {
            addAd(new StringPair(this.nativeAd.getAdIcon().getUrl()),"icon");
        }
        if (this.nativeAd.getAdCoverImage() != null) {
            addAd(new StringPair(this.nativeAd.getAdCoverImage().getUrl()),"splashH");
        }
    }

    @Override
    public void attachClickHandler(Activity activity, View view) {
        // don't use activity!
        if (nativeAd != null) {
            // The SDK handles clicks on the view, so the base class click recording and clickUrl
            // are not used.
            nativeAd.registerViewForInteraction(view);
        }
    }

    @Override
    public View createView(Context context) {
        // Returns null until bindNativeAd has set the ad.
        return nativeAd != null ? new AdChoicesView(context, nativeAd, true) : null;
    }
}
