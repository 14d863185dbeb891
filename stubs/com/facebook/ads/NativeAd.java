/*
 * Stand-in for NativeAd of the Facebook Audience Network SDK: the members that FacebookAdapter
 * reads. NativeAdsManager never hands one out here, since nothing is fetched.
 */
package com.facebook.ads;

import android.view.View;

public class NativeAd implements Ad {

    private String id;
    private String adTitle;
    private String adCallToAction;
    private Image adIcon;
    private Image adCoverImage;

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public Image getAdCoverImage() {
        return adCoverImage;
    }

    public void registerViewForInteraction(View view) {
        // An ad without content has no link for a click on the view to open.
    }

    public static class Image {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
