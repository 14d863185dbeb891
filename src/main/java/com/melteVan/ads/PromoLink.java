package com.melteVan.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melteVan.network.ClickTrackingParser;
import com.melteVan.utils.ClickTracker;
import com.melteVan.util.DeviceInfo;

import java.util.ArrayList;

/**
 * Class representing an advertisement that opens a link in the browser when its view is
 * clicked. The link is built from the ad url and the configured parameter names.
 */
public class PromoLink extends AdSet {

    /**
     * Holds each type once; addAdType skips duplicates.
     */
    ArrayList<Integer> adTypes = new ArrayList<Integer>();

    String trackingPixel = null;
    String targetPackage;

    String location;
    String maxOs;

    String deviceIdParam;
    String androidIdParam;
    String packageParam;
    String adIdParam;
    String packageAdIdParam;
    String creativeParam;
    String placementParam;
    String minOs;

    String encodedDeviceIdParam;
    String encodedAndroidIdParam;

    String hashedDeviceIdParam;
    String hashedAndroidIdParam;
    String packageAdIdCreativeParam;
    String adIdCreativeParam;

    /**
     * Gets the package of the app that the link promotes.
     *
     * @return String package name; the ad is dropped when that app is installed.
     */
    public String getTargetPackage() {
        return targetPackage;
    }

    /**
     * Sets the package of the app that the link promotes.
     *
     * @param targetPackage String package name; the ad is dropped when that app is installed.
     */
    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public void setAdIdParam(String adIdParam) {this.adIdParam = adIdParam;}

    public void setAdIdCreativeParam(String param){this.adIdCreativeParam=param;}

    public void setDeviceIdParam(String deviceIdParam) {
        this.deviceIdParam = deviceIdParam;
    }

    public void setCreativeParam(String creativeParam) {
        this.creativeParam = creativeParam;
    }

    public void setPackageParam(String packageParam) {
        this.packageParam = packageParam;
    }

    public void setPackageAdIdParam(String packageAdIdParam) {
        this.packageAdIdParam = packageAdIdParam;
    }

    public void setPackageAdIdCreativeParam(String packageAdIdCreativeParam) {
        this.packageAdIdCreativeParam = packageAdIdCreativeParam;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMaxOs() {
        return maxOs;
    }

    public void setMaxOs(String maxOs) {
        this.maxOs = maxOs;
    }

    public void setHashedDeviceIdParam(String param) {
        hashedDeviceIdParam = param;
    }

    public void setHashedAndroidIdParam(String param) {
        hashedAndroidIdParam = param;
    }

    public String getMinOs() {
        return minOs;
    }

    public void setMinOs(String minOs) {
        this.minOs = minOs;
    }

    public void setPlacementParam(String placementParam) {
        this.placementParam = placementParam;
    }

    public void setEncodedDeviceIdParam(String encodedDeviceIdParam) {
        this.encodedDeviceIdParam = encodedDeviceIdParam;
    }

    public void setEncodedAndroidIdParam(String encodedAndroidId) {
        this.encodedAndroidIdParam = encodedAndroidId;
    }

    public void setAndroidIdParam(String androidIdParam) {
        this.androidIdParam = androidIdParam;
    }

    /**
     * Gets the tracking pixel of the link.
     *
     * @return String url passed to the click tracker when the link is clicked.
     */
    public String getTrackingPixel() {
        return trackingPixel;
    }

    /**
     * Sets the tracking pixel of the link.
     *
     * @param trackingPixel String url passed to the click tracker when the link is clicked.
     */
    public void setTrackingPixel(String trackingPixel) {
        this.trackingPixel = trackingPixel;
    }

    /**
     * Dynamically build the url to open. Every parameter whose name is set is appended to the
     * ad url.
     *
     * @param context Context of the application.
     * @param type Type of this link in advertising (ex. Native, Interstitial, Banner).
     * @param creativeId Id of the creative shown, put on the url (ex. 12)
     *
     * @return Full url, or an empty string if there is no ad url.
     */
    public String buildUrl(Context context, String type, String creativeId){
        String url = getClickUrl();
        // A null or empty ad url yields "", never a partial url.
        if (url != null && url.length() > 0) {
            // Check if the url needs parameter indicator.
            if ( !url.contains("?") ) {
                // Every parameter is appended with a leading "&"; the first "?&" is turned back
                // into "?" below.
                url = url + "?";
            }

            // If there is a present parameter name to send the device id, add it.
            if ( deviceIdParam != null && deviceIdParam.length() > 0) {
                // Device id and Android id parameters both take the same value from
                // DeviceInfo.getDeviceId.
                url += "&" + deviceIdParam + "=" + DeviceInfo.getDeviceId(context);
            }
            if (androidIdParam != null && androidIdParam.length() > 0) {
                url += "&" + androidIdParam + "=" + DeviceInfo.getDeviceId(context);
            }
            if (packageParam != null && packageParam.length() > 0) {
                url += "&" + packageParam + "=" + context.getPackageName();
            }
            if (placementParam != null && placementParam.length() > 0) {
                url += "&" + placementParam + "=" + type;
            }
            if (encodedDeviceIdParam != null && encodedDeviceIdParam.length() > 0) {
                url += "&" + encodedDeviceIdParam + "=" + DeviceInfo.md5(DeviceInfo.getDeviceId(context));
            }
            if (encodedAndroidIdParam != null && encodedAndroidIdParam.length() > 0) {
                url += "&" + encodedAndroidIdParam + "=" + DeviceInfo.md5(DeviceInfo.getDeviceId(context));
            }
            if (hashedDeviceIdParam != null && hashedDeviceIdParam.length() > 0) {
                url += "&" + hashedDeviceIdParam + "=" + DeviceInfo.sha1(DeviceInfo.getDeviceId(context));
            }
            if (hashedAndroidIdParam != null && hashedAndroidIdParam.length() > 0) {
                url += "&" + hashedAndroidIdParam + "=" + DeviceInfo.sha1(DeviceInfo.getDeviceId(context));
            }
            // Creative-based parameters are added only when both the name and the creative id are
            // non-empty.
            if (creativeParam != null && creativeParam.length() > 0 && creativeId != null && creativeId.length() > 0) {
                url += "&" + creativeParam + "=" + creativeId;
            }
            if (adIdParam != null && adIdParam.length() > 0) {
                url += "&" + adIdParam + "=" + getAdId();
            }
            if (packageAdIdCreativeParam != null && packageAdIdCreativeParam.length() > 0 && creativeId != null && creativeId.length() > 0) {
                // Value is the package name, ad id and creative id joined with no separator, e.g.
                // "com.app" + "12" + "home" gives "com.app12home".
                url += "&" + packageAdIdCreativeParam + "=" + context.getPackageName() + getAdId() + creativeId;
            }
            if (packageAdIdParam != null && packageAdIdParam.length() > 0) {
                url += "&" + packageAdIdParam + "=" + context.getPackageName() + getAdId();
            }
            if(adIdCreativeParam!=null && adIdCreativeParam.length()>0 && creativeId !=null && creativeId.length()>0){
                url += "&"+adIdCreativeParam+"="+getAdId()+creativeId;
            }

            // Example: "site.com/p" becomes "site.com/p?&s=1" and then "site.com/p?s=1".
            url = url.replace("?&", "?");
            // Append http if the url is not http or https.
            if (url != null) {
                // A trailing "?" left when no parameter was added is dropped.
                if (url.endsWith("?")) {
                    url = url.substring(0, url.length() - 1);
                }
                if (!url.contains("http://") && !url.contains("https://")) {
                    url = "http://" + url;
                }
            }
        } else {
            url = "";
        }

        return url;
    }

    /**
     * Adds a type to the class supported types.
     *
     * @param type Integer supported type (ex. AdProviderBase->AD_TYPE_INTERSTITIAL).
     */
    public void addAdType(int type) {
        if ( !adTypes.contains(type) ) {
            adTypes.add(type);
        }
    }

    /**
     * Attaches a click listener to the view that records the click and opens the built url.
     *
     * @param activity Activity of the calling application.
     * @param view View to set the click event to call.
     */
    @Override
    public void attachClickHandler(final Activity activity, View view) {
        // Save the last creative id for use in the click handler.
        final String lastCreativeId = getLastCreativeId();
        // With a null view or activity no listener is attached and the method does nothing.
        if(view != null) {
            if(activity != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tracker is created for its constructor's effect; the instance itself
                        // is not kept.
                        new ClickTracker(trackingPixel);
                        ClickTrackingParser parser = new ClickTrackingParser(activity);

                        // Record the click.
                        parser.recordClickAndShow(getAdId(), "native", "", "");

                        // Forward the user to default web browser, using the parsed link.
                        Intent browser = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(buildUrl(activity, "native", lastCreativeId)));
                        // With no app to handle the url, the click is recorded but nothing opens.
                        try {
                            activity.startActivityForResult(browser, 1000);
                        } catch(ActivityNotFoundException e) {
                            // No web browser, do nothing.
                        }
                    }
                });
            }
        }
    }

    /**
     * Gets the supported types that this class represents and can be used as an ad view.
     *
     * @return Array list of integers representing a type specified with
     * {@link com.melteVan.ads.AdProviderBase} {@code AD_TYPE_*} defined constants.
     */
    public ArrayList<Integer> getAdTypes() {
        // Returns the live list, so changes by the caller affect this object.
        return adTypes;
    }
}
