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

import me.crosswall.photo.pick.adapter.PhotoAdapter;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

/**
 * Photo picker screen with a grid, optional native ads and a banner. onSingleSelected(path) opens
 * PhotoShowActivity for the picked path and finishes this screen.
 */
public class GalleryActivity extends AppCompatActivity implements AdConfig.Listener, PhotoAdapter.SelectionListener, CustomPickPhotoView.a_2 {

    private CustomPickPhotoView photoGrid;
    private RelativeLayout adContainer,container;
	private RelativeLayout rootLayout;

    public ArrayList<AdSet> pickedPhotos;

	boolean photoChosen = false;

	private void findViews()
	{
		rootLayout = (RelativeLayout) findViewById(R.id.root);
        adContainer = (RelativeLayout) findViewById(R.id.adView);
        container = (RelativeLayout) findViewById(R.id.container);
        photoGrid = (CustomPickPhotoView) findViewById(R.id.gridGallery);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_gallery);


        findViews();

        if (photoGrid != null)
        {
            photoGrid.setProgressSetter(this);
        }

        getResources().getIdentifier("no_picture", "drawable", getPackageName());
        getResources().getIdentifier("picture_thumb_selected", "drawable", getPackageName());
        // The config holds hex without '#', so "FF0000" parses to red. An unparsable value falls
        // back to white, and an absent key passes -1 in that position instead.
        if (AppConfig.getInstance().getValue("nativeADtextColor")!=null) {
            int eText = Color.WHITE;
            try {
                eText = Color.parseColor("#" + AppConfig.getInstance().getValue("nativeADtextColor"));
            } catch (Exception ignored) {

            }

            photoGrid.a(0, 4, PhotoAdapter.ItemStyle.HORIZONTAL, 1, true, -1, -1, 0, 3, eText, -1);
        } else {
            photoGrid.a(0, 4, PhotoAdapter.ItemStyle.HORIZONTAL, 1, true, -1, -1, 0, 3, -1,  -1);
        }
        // This colour is also hex without '#'.
        if (AppConfig.getInstance().getValue("galleryBackgroundColor") != null) {
            String bgColor = AppConfig.getInstance().getValue("galleryBackgroundColor");
            int color = Color.parseColor("#" + bgColor);
            container.setBackgroundColor(color);
        }
    }

    @Override
    public void a_(boolean b) {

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
            // Native ads are added only when nativeGallery equals "YES" exactly and the placement
            // matches cms_native ignoring case. A shallow clone is passed, so the grid gets its
            // own list object.
            if (AppConfig.getInstance().getValue("nativeGallery").equals("YES") && placement.equalsIgnoreCase(getString(R.string.cms_native))) {
                pickedPhotos = AdConfig.getNativeAds(this, placement);
                if (pickedPhotos != null && pickedPhotos.size() > 0) {
                    photoGrid.a((ArrayList) pickedPhotos.clone());
                }
            }
        }
    }

    @Override
    public void onBannerLoaded(String placement) {
        ViewGroup nv = AdConfig.getBannerView(this, getString(R.string.cms_banner));
        if (nv != null) {
            adContainer.removeAllViews();
            adContainer.addView(nv);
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
		// The flag lets only the first pick start PhotoShowActivity, even if another pick arrives
		// before finish takes effect.
		if (!photoChosen) {
			photoChosen = true;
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
        // Ads are paused and resumed with the activity. Resume passes this activity as the
        // listener.
        AdConfig.pause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdConfig.resume(this, this);
    }
}
