package com.melteVan.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melteVan.network.ClickTrackingParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls an ad's tracking pixel when its ad is clicked. The request runs on its own thread; a
 * missing id or a failed request is ignored.
 */
public class ClickTracker {

    /**
     * Called only for its side effect, since the object holds nothing. A null or empty pixel sends
     * no request.
     */
    public ClickTracker(final String trackingPixel) {
        if (trackingPixel == null || trackingPixel.length() == 0)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(trackingPixel).openConnection();
                    // Allows 6 seconds to connect and 10 seconds for each read.
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(10000);
                    InputStream is = connection.getInputStream();
                    // The body is read to the end so the request completes, and its content is
                    // dropped.
                    while (is.read() != -1) {
                    }
                    is.close();
                } catch (IOException e) {
                    // the click stays recorded in the prefs
                }
            }
        }).start();
    }

    /**
     * A click on an own ad view: calls the tracking pixel, records the click and opens the link.
     */
    public static void openAd(Context context, String trackingPixel, String adId, String type, String link) {
        // The pixel request runs on its own thread. The click is recorded and the link opened
        // regardless of whether that request succeeds.
        new ClickTracker(trackingPixel);
        new ClickTrackingParser(context).recordClickAndShow(adId, type, "", "");
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            // Without an app to open the link, the click is still tracked and recorded.
            context.startActivity(browser);
        } catch (ActivityNotFoundException e) {
            // No web browser, do nothing.
        }
    }
}
