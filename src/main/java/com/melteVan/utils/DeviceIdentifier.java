package com.melteVan.utils;

import android.content.Context;

/**
 * Where the own ads' creatives are kept on the device.
 */
public class DeviceIdentifier {

    /**
     * The app's files folder, where Context.openFileOutput writes the downloaded creatives.
     */
    public static String getCacheDir(Context context) {
        // Files here last until the app's data is cleared, unlike getCacheDir's folder.
        return context.getFilesDir().getAbsolutePath();
    }
}
