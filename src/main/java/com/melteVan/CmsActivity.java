package com.melteVan;

import android.app.Activity;

/**
 * The screens' base: resumes and pauses AdConfig with itself as the listener. The callbacks do
 * nothing here; a screen overrides those that it needs.
 */
public class CmsActivity extends Activity implements AdConfig.Listener {

    @Override
    protected void onResume() {
        super.onResume();
        // This screen replaces the previous listener, which stops getting callbacks.
        AdConfig.resume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is not cleared. A paused screen keeps getting callbacks until another
        // screen resumes.
        AdConfig.pause(this);
    }

    @Override
    public void onAdLoaded(String placement) {
    }

    @Override
    public void onAdOpened(String placement) {
    }

    @Override
    public void onAdClosed(String placement) {
    }

    @Override
    public void onNativeLoaded(String placement) {
    }

    @Override
    public void onBannerLoaded(String placement) {
    }

    @Override
    public void onBannerUnavailable(String placement) {
    }

    @Override
    public void onStickyLoaded(String placement) {
    }

    @Override
    public void onStickyViewReady(String placement) {
    }

    @Override
    public void onConfigLoaded() {
    }
}
