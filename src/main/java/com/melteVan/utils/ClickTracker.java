package com.melteVan.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls an ad's tracking pixel when its ad is clicked. The request runs on its own thread; a
 * missing id or a failed request is ignored.
 */
public class ClickTracker {

    public ClickTracker(final String trackingId) {
        if (trackingId == null || trackingId.length() == 0)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(trackingId).openConnection();
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(10000);
                    InputStream is = connection.getInputStream();
                    while (is.read() != -1) {
                    }
                    is.close();
                } catch (IOException e) {
                    // the click stays recorded in the prefs
                }
            }
        }).start();
    }
}
