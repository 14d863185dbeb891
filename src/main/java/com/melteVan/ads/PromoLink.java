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

    String trackingId = null;
    String targetUrl;

    String subtitle;
    String pageTitle;

    String deviceIdParam;
    String androidIdParam;
    String packageParam;
    String sessionParam;
    String packageOnlyParam;
    String extraParam;
    String typeParam;
    String categoryId;

    String encodedDeviceIdParam;
    String encodedAndroidIdParam;

    String hashedDeviceIdParam;
    String hashedAndroidIdParam;
    String packageSessionParam;
    String extraSessionParam;

    /**
     * Gets the current target url of the link.
     *
     * @return String that represents the target url that could be taken.
     */
    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * Sets the target url for the link.
     *
     * @param targetUrl String that represents the target url that could be taken.
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setSessionParam(String sessionParam) {this.sessionParam = sessionParam;}

    public void setExtraSessionParam(String param){this.extraSessionParam=param;}

    public void setDeviceIdParam(String deviceIdParam) {
        this.deviceIdParam = deviceIdParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public void setPackageParam(String packageParam) {
        this.packageParam = packageParam;
    }

    public void setPackageOnlyParam(String packageOnlyParam) {
        this.packageOnlyParam = packageOnlyParam;
    }

    public void setPackageSessionParam(String packageSessionParam) {
        this.packageSessionParam = packageSessionParam;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setHashedDeviceIdParam(String param) {
        hashedDeviceIdParam = param;
    }

    public void setHashedAndroidIdParam(String param) {
        hashedAndroidIdParam = param;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String id) {
        categoryId = id;
    }

    public void setTypeParam(String type) {
        typeParam = type;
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
     * Gets the tracking id of the link.
     *
     * @return String id passed to the click tracker when the link is clicked.
     */
    public String getTrackingId() {
        return trackingId;
    }

    /**
     * Sets the tracking id of the link.
     *
     * @param trackingId String id passed to the click tracker when the link is clicked.
     */
    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Dynamically build the url to open. Every parameter whose name is set is appended to the
     * ad url.
     *
     * @param context Context of the application.
     * @param type Type of this link in advertising (ex. Native, Interstitial, Banner).
     * @param extra Extra parameter to put on URL (ex. Category, Placement, etc)
     *
     * @return Full url, or an empty string if there is no ad url.
     */
    public String buildUrl(Context context, String type, String extra){
        String url = getClickUrl();
        // A null or empty ad url yields "", never a partial url.
        if (url != null && url.length() > 0) {
            // Check if the url needs parameter indicator.
            if ( !url.contains("?") ) {
                // Every parameter is appended with a leading "&"; line 494 turns the first "?&"
                // back into "?".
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
            if (typeParam != null && typeParam.length() > 0) {
                url += "&" + typeParam + "=" + type;
            }
            if (encodedDeviceIdParam != null && encodedDeviceIdParam.length() > 0) {
                url += "&" + encodedDeviceIdParam + "=" + DeviceInfo.encode(DeviceInfo.getDeviceId(context));
            }
            if (encodedAndroidIdParam != null && encodedAndroidIdParam.length() > 0) {
                url += "&" + encodedAndroidIdParam + "=" + DeviceInfo.encode(DeviceInfo.getDeviceId(context));
            }
            if (hashedDeviceIdParam != null && hashedDeviceIdParam.length() > 0) {
                url += "&" + hashedDeviceIdParam + "=" + DeviceInfo.hash(DeviceInfo.getDeviceId(context));
            }
            if (hashedAndroidIdParam != null && hashedAndroidIdParam.length() > 0) {
                url += "&" + hashedAndroidIdParam + "=" + DeviceInfo.hash(DeviceInfo.getDeviceId(context));
            }
            // Extra-based parameters are added only when both the name and the extra value are
            // non-empty.
            if (extraParam != null && extraParam.length() > 0 && extra != null && extra.length() > 0) {
                url += "&" + extraParam + "=" + extra;
            }
            if (sessionParam != null && sessionParam.length() > 0) {
                url += "&" + sessionParam + "=" + getAdId();
            }
            if (packageSessionParam != null && packageSessionParam.length() > 0 && extra != null && extra.length() > 0) {
                // Value is the package name, ad id and extra joined with no separator, e.g.
                // "com.app" + "12" + "home" gives "com.app12home".
                url += "&" + packageSessionParam + "=" + context.getPackageName() + getAdId() + extra;
            }
            if (packageOnlyParam != null && packageOnlyParam.length() > 0) {
                url += "&" + packageOnlyParam + "=" + context.getPackageName() + getAdId();
            }
            if(extraSessionParam!=null && extraSessionParam.length()>0 && extra !=null && extra.length()>0){
                url += "&"+extraSessionParam+"="+getAdId()+extra;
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
        // Save the last url for use in the click handler.
        final String lastUrl = getLastUrl();
        // With a null view or activity no listener is attached and the method does nothing.
        if(view != null) {
            if(activity != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tracker is created for its constructor's effect; the instance itself
                        // is not kept.
                        new ClickTracker(trackingId);
                        ClickTrackingParser tp = new ClickTrackingParser(activity);

                        // Record the click.
                        tp.recordClickAndShow(getAdId(), "native", "", "");

                        // Forward the user to default web browser, using the parsed link.
                        Intent browser = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(buildUrl(activity, "native", lastUrl)));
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
