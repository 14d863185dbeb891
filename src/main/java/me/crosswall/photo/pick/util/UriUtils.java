package me.crosswall.photo.pick.util;

import android.net.Uri;

public class UriUtils {
    /**
     * Builds a Uri of the given scheme around a path, e.g. "file" and "/sdcard/a.jpg" give
     * file:///sdcard/a.jpg.
     */
    public static Uri getUri(String path, String scheme) {
        // Characters of the path other than '/' are encoded as needed, so spaces survive.
        return new Uri.Builder().scheme(scheme).path(path).build();
    }
}
