package com.cyririx.assets;

import android.content.Context;

import com.cyririx.storage.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the app's settings, the key=value lines of assets/settings.properties, into AppConfig,
 * where the screens read them with getValue.
 */
public class AssetLoader {

    Context context;

    public AssetLoader(Context context) {
        this.context = context;
    }

    /**
     * Throws IOException when the asset is missing or unreadable, and the stream is closed either
     * way. A key listed with no value reaches AppConfig as an empty string.
     */
    public void load() throws IOException {
        Properties settings = new Properties();
        InputStream in = context.getAssets().open("settings.properties");
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        for (String key : settings.stringPropertyNames()) {
            AppConfig.getInstance().putValue(key, settings.getProperty(key));
        }
    }
}
