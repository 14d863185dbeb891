/*
 * Share screen that previews the image held in AppConfig and fills the rest of the screen with ad
 * placements driven by AdConfig callbacks. onCreate binds views, configures the image loader,
 * shows a mutable copy of the shared bitmap and configures the native ad pager, while
 * getShareBitmap returns the shared bitmap itself rather than the copy. The remaining overrides
 * react to ad events: native ads resize the layout and feed the pager, banners and stickies are
 * placed into their containers, and an interstitial opening or closing and the activity resuming
 * or stopping clear, enable, restart or reset the pager.
 */
package com.cyririx;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.hdFunnyFaceChanger.R;
import com.melteVan.AdConfig;
import com.melteVan.ads.AdSet;
import com.cyririx.storage.AppConfig;
import com.cyririx.customComponents.NativeAdsPager;

import java.util.ArrayList;

public class ShareActivity extends ImageShareActivity {

    private ImageView imagePreview;
    private NativeAdsPager nativeAdsPager;
    private ImageView backButton;
    private RelativeLayout container;
    private RelativeLayout rootLayout;
    private RelativeLayout adLayout;
    private LinearLayout shareLayout;

    /**
     * Must run after setContentView, since every lookup searches the activity_share layout.
     */
    private void bindViews() {

        rootLayout = findViewById(R.id.root);
        adLayout = findViewById(R.id.adView);
        container = findViewById(R.id.container);
        imagePreview = findViewById(R.id.imagePreview);
        nativeAdsPager = findViewById(R.id.recycleViewNative);
        shareLayout=findViewById(R.id.shareLayout);
        backButton = findViewById(R.id.back);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_share);
        bindViews();
        setupImageLoader();
        // The view gets a mutable copy, so the preview and the shared bitmap are separate objects;
        // AppConfig's bitmap must be set before this activity starts.
        imagePreview.setImageBitmap(AppConfig.getInstance().bitmap.copy(AppConfig.getInstance().bitmap.getConfig(), true));

        int nativeAdTextColor = Color.WHITE;
        // The config value is a hex color without the leading #, e.g. FF8800 becomes #FF8800; a
        // missing or unparsable value leaves white.
        if (AppConfig.getInstance().getValue("nativeADtextColor") != null) {
            try {
                nativeAdTextColor = Color.parseColor("#" + AppConfig.getInstance().getValue("nativeADtextColor"));
            } catch (Exception ex) {
                nativeAdTextColor = Color.WHITE;
            }
        }
        nativeAdsPager.configureAds(NativeAdsPager.CacheMode.INTERNAL_STORAGE,
                NativeAdsPager.CreativeType.HORIZONTAL,
                R.layout.native_ad_item,
                NativeAdsPager.Orientation.HORIZONTAL,
                0,
                NativeAdsPager.LoadingStyle.PROGRESS_BAR,
                0,
                false,
                true,
                false,
                6,
                0.1f,
                0.1f,
                false,
                nativeAdTextColor,
                nativeAdTextColor,
                Color.WHITE
        );

    }

    /**
     * Configures the shared ImageLoader with disk caching, two-byte RGB_565 bitmaps and a
     * weak-reference memory cache that keeps a single size per image.
     */
    private void setupImageLoader() {
        {

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .denyCacheImageMultipleSizesInMemory()
                    .build();

            ImageLoader.getInstance().init(config);
        }
    }


    /**
     * Makes the save-or-share interstitial be requested only on the first focus gain of this
     * activity instance; later focus changes, e.g. after a dialog closes, skip it.
     */
    boolean firstFocus=true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //show interstitial only ones - here
        if(firstFocus) {
            firstFocus=false;
            AdConfig.showAd(this, getString(R.string.cms_save_or_share));

        }
    }


    /**
     * Paired with onAdOpened: the pager is cleared while a full-screen ad is open and re-enabled
     * once it closes.
     */
    @Override
    public void onAdClosed(String placename) {
        if(nativeAdsPager!=null) nativeAdsPager.enable();
    }

    @Override
    public void onAdOpened(String placename){
        if(nativeAdsPager!=null) nativeAdsPager.clear();
    }


    @Override
    public void onNativeLoaded(String placename) {
        // The shared AppConfig list is replaced with the newly fetched set, so any other code
        // reading it sees the same ads.
        ArrayList<AdSet> nativeAds = AdConfig.getNativeAds(this, getString(R.string.cms_native));

        AppConfig.getInstance().nativeAds.clear();
        AppConfig.getInstance().nativeAds.addAll(nativeAds);

        // Only a non-empty set changes the layout: the pager and preview get weights 0.6 and 1.4,
        // splitting the weighted space 30/70; both views must sit in a LinearLayout for these
        // casts to hold.
        if(AppConfig.getInstance().nativeAds.size()>0&& nativeAdsPager !=null) {

            ((LinearLayout.LayoutParams)nativeAdsPager.getLayoutParams()).weight = .6f;
            ((LinearLayout.LayoutParams)imagePreview.getLayoutParams()).weight = 1.4f;
            imagePreview.invalidate();


            // The pager receives a clone, so a later clear or addAll on the shared list does not
            // alter what it displays.
            nativeAdsPager.setAds(this, (ArrayList<AdSet>) AppConfig.getInstance().nativeAds.clone());
        }
    }


    @Override
    protected Bitmap getShareBitmap(){

        return AppConfig.getInstance().bitmap;

    }

    @Override
    public void onBannerLoaded(String placename) {


        // Any previous banner is removed first, so repeated loads leave a single view; the
        // placement name comes from the cms_banner resource, not the callback argument.
        ViewGroup adView=AdConfig.getBannerView(this,getString(R.string.cms_banner));
        if(adView!=null){
            adLayout.removeAllViews();
            adLayout.addView(adView);
            adLayout.setVisibility(View.VISIBLE);
            adLayout.requestFocus();
        }
        super.onBannerLoaded(placename);

    }

    @Override
    public void onBannerUnavailable(String placename) {
        // GONE makes the empty slot take no layout space.
        if(adLayout!=null) adLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStickyLoaded(String placename) {
        // The superclass is given the cms_stickeez name regardless of placename, and any exception
        // from showSticky is discarded.
        super.onStickyLoaded(getString(R.string.cms_stickeez));
        try {
            AdConfig.showSticky(this,getString(R.string.cms_stickeez));
        } catch (Exception e) {
        }
    }
    @Override
    public void onStickyViewReady(String placename) {
        super.onStickyViewReady(placename);
        // The sticky container is optional in the layout; without it nothing is shown.
        RelativeLayout stickyContainer=findViewById(R.id.stickyR);
        if(stickyContainer!=null){
            ViewGroup stickyView = AdConfig.getStickyView(this, getString(R.string.cms_stickeez));
            if(stickyView!=null){
                stickyContainer.removeAllViews();
                stickyContainer.addView(stickyView);
            }
        }
    }

    @Override
    public void onResume() {
        // The pager is reset on every stop and restarted on every resume, so its ads are rebuilt
        // each time the screen returns to the foreground.
        if(nativeAdsPager!=null) nativeAdsPager.restart();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(nativeAdsPager!=null) nativeAdsPager.reset();
    }
}
