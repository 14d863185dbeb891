/*
 * Holds one native ad's text fields and its creative links grouped by kind: icon, vertical and
 * horizontal splash, gif, and two custom groups. addAd files a StringPair into the list named by
 * its type string. Each next*Url method returns the second value of the pair at that kind's index,
 * stores the first value in lastCreativeId and advances the index round-robin. Subclasses bind SDK
 * ads into these fields and override createView and attachClickHandler; the base createView
 * returns null, and the base click handler records the click and opens clickUrl.
 */
package com.melteVan.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melteVan.network.ClickTrackingParser;

import java.util.ArrayList;

public class AdSet {

    /**
     * Filled by addAd. The getters below return these same list objects, so changes a caller makes
     * affect the rotation.
     */
    private ArrayList<StringPair> iconAds = new ArrayList<>();
    private ArrayList<StringPair> splashVAds = new ArrayList<>();
    private ArrayList<StringPair> splashHAds = new ArrayList<>();
    private ArrayList<StringPair> gifAds = new ArrayList<>();
    private ArrayList<StringPair> custom1Ads = new ArrayList<>();
    private ArrayList<StringPair> custom2Ads = new ArrayList<>();

    /**
     * Rotation positions. Each starts at 0, and the next*Url methods keep it within [0, size).
     */
    private int splashVIndex, splashHIndex, custom1Index, custom2Index, iconIndex, gifIndex;

    /**
     * First value of the pair most recently returned by any next*Url method; all kinds share this
     * one field.
     */
    String lastCreativeId;

    /**
     * Matching on the type string is case-sensitive, and an unknown type string drops the ad
     * without any error.
     */
    public void addAd(StringPair ad, String type) {
        switch (type) {
            case "icon":
                iconAds.add(ad);
                break;
            case "splashV":
                splashVAds.add(ad);
                break;
            case "splashH":
                splashHAds.add(ad);
                break;
            case "gif":
                gifAds.add(ad);
                break;
            case "custom1":
                custom1Ads.add(ad);
                break;
            case "custom2":
                custom2Ads.add(ad);
                break;
        }
    }

    /**
     * adId starts as "0" and is what the base click handler records. clickUrl, title and ctaText
     * stay null until they are set.
     */
    private String adId = "0",clickUrl,title,ctaText;

    /**
     * Walks the list to the position equal to splashHIndex. The result is null for an empty list,
     * and the index is left unchanged.
     */
    public StringPair nextSplashHAd() {
        StringPair pair = null;
        int index  = 0;
        for (int i =0; i <splashHAds.size(); i++) {
            if (index == splashHIndex) {
                pair = splashHAds.get(i);
                break;
            }
            index++;
        }
        return pair;
    }

    /**
     * Records the pair's first value as lastCreativeId, returns the second and advances, so with 3 ads
     * the index goes 0, 1, 2, 0.
     */
    public String nextSplashHUrl() {
        String url = null;
        StringPair pairLink = nextSplashHAd();
        if (pairLink != null) {
            lastCreativeId = pairLink.getFirst();
            if (splashHAds.size() > 0) splashHIndex = (splashHIndex + 1) % splashHAds.size();
            else splashHIndex = 0;
            url = pairLink.getSecond();
        }
        return url;
    }

    /**
     * The same lookup as nextSplashHAd, applied to splashVAds with splashVIndex.
     */
    public StringPair nextSplashVAd() {
        StringPair pair = null;
        int index  = 0;
        for (int i =0; i <splashVAds.size(); i++) {
            if (index == splashVIndex) {
                pair = splashVAds.get(i);
                break;
            }
            index++;
        }
        return pair;
    }

    /**
     * The same rotation as nextSplashHUrl, applied to vertical splash ads. An empty list returns
     * null and leaves lastCreativeId unchanged.
     */
    public String nextSplashVUrl() {
        String url = null;
        StringPair pairLink = nextSplashVAd();
        if (pairLink != null) {
            lastCreativeId = pairLink.getFirst();
            if (splashVAds.size() > 0) splashVIndex = (splashVIndex + 1) % splashVAds.size();
            else splashVIndex = 0;
            url = pairLink.getSecond();
        }
        return url;
    }

    /**
     * The same lookup as nextSplashHAd, applied to iconAds with iconIndex.
     */
    public StringPair nextIconAd() {
        StringPair pair = null;
        int index  = 0;
        for (int i =0; i <iconAds.size(); i++) {
            if (index == iconIndex) {
                pair = iconAds.get(i);
                break;
            }
            index++;
        }
        return pair;
    }

    /**
     * The same rotation as nextSplashHUrl, applied to icons. An icon URL is returned in turn for
     * each call.
     */
    public String nextIconUrl() {
        String url = null;
        StringPair pairLink = nextIconAd();
        if (pairLink != null) {
            lastCreativeId = pairLink.getFirst();
            if (iconAds.size() > 0) iconIndex = (iconIndex + 1) % iconAds.size();
            else iconIndex = 0;
            url = pairLink.getSecond();
        }
        return url;
    }

    /**
     * The same lookup as nextSplashHAd, applied to custom1Ads with custom1Index.
     */
    public StringPair nextCustom1Ad() {
        StringPair pair = null;
        int index  = 0;
        for (int i =0; i <custom1Ads.size(); i++) {
            if (index == custom1Index) {
                pair = custom1Ads.get(i);
                break;
            }
            index++;
        }
        return pair;
    }

    /**
     * The same rotation as nextSplashHUrl, applied to the first custom group.
     */
    public String nextCustom1Url() {
        String url = null;
        StringPair pairLink = nextCustom1Ad();
        if (pairLink != null) {
            lastCreativeId = pairLink.getFirst();
            if (custom1Ads.size() > 0) custom1Index = (custom1Index + 1) % custom1Ads.size();
            else custom1Index = 0;
            url = pairLink.getSecond();
        }
        return url;
    }

    /**
     * The same lookup as nextSplashHAd, applied to custom2Ads with custom2Index.
     */
    public StringPair nextCustom2Ad() {
        StringPair pair = null;
        int index  = 0;
        for (int i =0; i <custom2Ads.size(); i++) {
            if (index == custom2Index) {
                pair = custom2Ads.get(i);
                break;
            }
            index++;
        }
        return pair;
    }

    /**
     * The same rotation as nextSplashHUrl, applied to the second custom group.
     */
    public String nextCustom2Url() {
        String url = null;
        StringPair pairLink = nextCustom2Ad();
        if (pairLink != null) {
            lastCreativeId = pairLink.getFirst();
            if (custom2Ads.size() > 0) custom2Index = (custom2Index + 1) % custom2Ads.size();
            else custom2Index = 0;
            url = pairLink.getSecond();
        }
        return url;
    }

    /**
     * The same lookup as nextSplashHAd, applied to gifAds with gifIndex.
     */
    public StringPair nextGifAd() {
        StringPair pair = null;
        int index  = 0;
        for (int i =0; i <gifAds.size(); i++) {
            if (index == gifIndex) {
                pair = gifAds.get(i);
                break;
            }
            index++;
        }
        return pair;
    }

    /**
     * The same rotation as nextSplashHUrl, applied to gif ads.
     */
    public String nextGifUrl() {
        String url = null;
        StringPair pairLink = nextGifAd();
        if (pairLink != null) {
            lastCreativeId = pairLink.getFirst();
            if (gifAds.size() > 0) gifIndex = (gifIndex + 1) % gifAds.size();
            else gifIndex = 0;
            url = pairLink.getSecond();
        }
        return url;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCtaText() {
        return this.ctaText;
    }

    public void setCtaText(String cta) {
        this.ctaText = cta;
    }

    /**
     * The base class has no view; callers must handle the null, and subclasses such as
     * FacebookAdapter return one.
     */
    public View createView(Context context) {
        return null;
    }

    /**
     * On click, records the click with adId and "native", then opens clickUrl with ACTION_VIEW
     * under request code 1000. If no app can handle the link, the click is dropped.
     */
    public void attachClickHandler(final Activity activity, View view) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTrackingParser parser = new ClickTrackingParser(activity);
                    parser.recordClickAndShow(adId, "native", "", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    try {
                        activity.startActivityForResult(intent, 1000);
                    } catch (ActivityNotFoundException e) {
                        // ignore
                    }
                }
            });
        }
    }

    public ArrayList<StringPair> getCustom1Ads() {
        return custom1Ads;
    }

    public ArrayList<StringPair> getCustom2Ads() {
        return custom2Ads;
    }

    public ArrayList<StringPair> getGifAds() {
        return gifAds;
    }

    public ArrayList<StringPair> getIconAds() {
        return  iconAds;
    }

    public ArrayList<StringPair> getSplashHAds() {
        return splashHAds;
    }

    public ArrayList<StringPair> getSplashVAds() {
        return  splashVAds;
    }

    /**
     * Each index points at the ad that the next call to the matching next*Url method will return.
     */
    public int getCustom1Index() {
        return custom1Index;
    }

    public int getCustom2Index() {
        return custom2Index;
    }

    public int getGifIndex() {
        return gifIndex;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public int getSplashHIndex() {
        return splashHIndex;
    }

    public int getSplashVIndex() {
        return splashVIndex;
    }

    public String getLastCreativeId() {
        return lastCreativeId;
    }
}
