/*
 * Stand-in for AdSettings of the Facebook Audience Network SDK: the test devices that
 * UIApplication adds.
 */
package com.facebook.ads;

import java.util.ArrayList;

public class AdSettings {

    private static final ArrayList<String> testDevices = new ArrayList<>();

    public static void addTestDevice(String deviceHash) {
        if (!testDevices.contains(deviceHash)) {
            testDevices.add(deviceHash);
        }
    }
}
