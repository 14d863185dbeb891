/*
 * Shows a single-select photo grid whose text and background colors come from AppConfig string
 * values, with native ads and a banner supplied through AdConfig callbacks. onCreate finds the
 * views and sets up the grid. The native and banner callbacks then fill the grid and the ad
 * container. AdConfig is paused and resumed along with the activity.
 */
package com.cyririx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hdFunnyFaceChanger.R;
import com.melteVan.AdConfig;
import com.melteVan.ads.AdSet;
import com.cyririx.storage.AppConfig;

import java.util.ArrayList;

import me.crosswall.photo.pick.PickConstants;
import me.crosswall.photo.pick.adapter.PhotoAdapter;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

/**
 * Photo picker screen with a grid, optional native ads and a banner. onSingleSelected(path) opens
 * PhotoShowActivity for the picked path and finishes this screen.
 */
public class GalleryActivity extends AppCompatActivity implements AdConfig.Listener, PhotoAdapter.SelectionListener, CustomPickPhotoView.LoadingListener {

    private CustomPickPhotoView photoGrid;
    private RelativeLayout adContainer,container;
	private RelativeLayout rootLayout;

    public ArrayList<AdSet> nativeAds;

	/**
	 * Guards against a second selection starting PhotoShowActivity again before finish() takes
	 * effect.
	 */
	boolean photoChosen = false;

	/**
	 * Must run after setContentView, since all four views come from activity_gallery.
	 */
	private void findViews()
	{
		rootLayout = findViewById(R.id.root);
        adContainer = findViewById(R.id.adView);
        container = findViewById(R.id.container);
        photoGrid = findViewById(R.id.gridGallery);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_gallery);


        findViews();

        if (photoGrid != null)
        {
            photoGrid.setLoadingListener(this);
        }

        getResources().getIdentifier("no_picture", "drawable", getPackageName());
        getResources().getIdentifier("picture_thumb_selected", "drawable", getPackageName());
        // The config holds hex without '#', so "FF0000" parses to red. An unparsable value falls
        // back to white, and an absent key passes white in that position too.
        if (AppConfig.getInstance().getValue("nativeADtextColor")!=null) {
            int adTextColor = Color.WHITE;
            try {
                adTextColor = Color.parseColor("#" + AppConfig.getInstance().getValue("nativeADtextColor"));
            } catch (Exception ignored) {

            }

            // Both setup calls pass the same arguments except the tenth, which is the parsed ad
            // text color here and white in the else branch.
            photoGrid.setup(PickConstants.singleMode, 4, PhotoAdapter.ItemStyle.HORIZONTAL, 1, true, Color.WHITE, Color.WHITE, 0, 3, adTextColor, -1);
        } else {
            photoGrid.setup(PickConstants.singleMode, 4, PhotoAdapter.ItemStyle.HORIZONTAL, 1, true, Color.WHITE, Color.WHITE, 0, 3, Color.WHITE,  -1);
        }
        // The value is hex without '#', e.g. "202020" gives a dark gray background on the
        // container.
        if (AppConfig.getInstance().getValue("galleryBackgroundColor") != null) {
            String bgColor = AppConfig.getInstance().getValue("galleryBackgroundColor");
            int color = Color.parseColor("#" + bgColor);
            container.setBackgroundColor(color);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onAdLoaded(String placement) {
    }

    @Override
    public void onAdClosed(String placement) {
    }

    @Override
    public void onNativeLoaded(String placement) {
        if (AppConfig.getInstance().getValue("nativeGallery")!=null) {
            // The flag must be exactly "YES" (case-sensitive), while the placement match ignores
            // case.
            if (AppConfig.getInstance().getValue("nativeGallery").equals("YES") && placement.equalsIgnoreCase(getString(R.string.cms_native))) {
                nativeAds = AdConfig.getNativeAds(this, placement);
                if (nativeAds != null && nativeAds.size() > 0) {
                    // The grid is given a copy of the list made by clone(), so nativeAds and the
                    // grid's list are separate list objects.
                    photoGrid.setAds((ArrayList) nativeAds.clone());
                }
            }
        }
    }

    @Override
    public void onBannerLoaded(String placement) {
        // Replaces whatever banner the container held and makes it visible.
        ViewGroup bannerView = AdConfig.getBannerView(this, getString(R.string.cms_banner));
        if (bannerView != null) {
            adContainer.removeAllViews();
            adContainer.addView(bannerView);
            adContainer.requestFocus();
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerUnavailable(String onPlacement) {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStickyLoaded(String placement) {

    }

    @Override
    public void onStickyViewReady(String placement) {

    }

    public void j_() {

    }

	public void b()
	{}

	@Override
	public void onPhotoSelected(String path) {

	}

	@Override
	public void onPhotoDeselected(String path) {

	}

	@Override
	public void onMaxReached(String path) {

	}

	@Override
	public void onSingleSelected(String path) {
		if (!photoChosen) {
			photoChosen = true;
			// The picked path and a "gallery" origin tag go to PhotoShowActivity as extras.
			Intent intent = new Intent(GalleryActivity.this, PhotoShowActivity.class);
			intent.putExtra("photoUri", path);
			intent.putExtra("activity", "gallery");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onSelectionFull(String path) {

	}

	@Override
	public void onPhotoTapped(String path) {
	}

	public void l() {

	}

	public void m() {

	}

    @Override
    protected void onPause()
    {
        super.onPause();
        // AdConfig is paused and resumed with the activity; onResume passes this activity as the
        // listener argument.
        AdConfig.pause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdConfig.resume(this, this);
    }
}
