/*
 * Stand-in for the Android support library's multidex installer (android.support.multidex.MultiDex).
 * The runtime this app runs on loads every dex file of the app by itself, so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Does nothing, unlike the library, which loads the secondary dex files on runtimes without
     * multidex support.
     */
    public static void install(Context context) {
    }
}
