package com.melteVan.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facts about the device and the app that the CMS requests and the ad links use.
 */
public class DeviceInfo {

    /**
     * Empty until prepare has run.
     */
    private static String deviceInfo = "";

    /**
     * The device's Android id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The user id given to the rewarded ad networks: the device id.
     */
    public static String getUserId(Context context) {
        return getDeviceId(context);
    }

    /**
     * MD5 of the value, as lowercase hex.
     */
    public static String md5(String value) {
        return digest("MD5", value);
    }

    /**
     * SHA-1 of the value, as lowercase hex.
     */
    public static String sha1(String value) {
        return digest("SHA-1", value);
    }

    private static String digest(String algorithm, String value) {
        try {
            // getBytes uses the platform's default charset, which on Android is UTF-8.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(value.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // When the algorithm is unavailable the result is an empty string rather than an
            // exception.
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only the lookup's outcome matters. NameNotFoundException, meaning not installed or
            // not visible to this app, gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, and an active network that is not connected gives false.
        return info != null && info.isConnected();
    }

    public static boolean isInternet(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True when the app is not debuggable.
     */
    public static boolean isReleaseBuild(Context context) {
        // FLAG_DEBUGGABLE comes from the debuggable setting of the build that produced the app.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Whether the app was installed from the Play store.
     */
    public static boolean fromStore(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Sideloaded and adb installs have no installer or a different one, so they give false.
        return "com.android.vending".equals(installer);
    }

    /**
     * Reads the device description that deviceInfo returns.
     */
    public static void prepare(Context context) {
        deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String deviceInfo() {
        return deviceInfo;
    }
}
