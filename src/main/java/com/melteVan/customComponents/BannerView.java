/*
 * Built once with the ad's data and a fixed image slot centred in the view. show later points the
 * banner at a screen and decodes the bitmap. The context set by the last show is the one a click
 * opens the link from.
 */
package com.melteVan.customComponents;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melteVan.utils.ClickTracker;

/**
 * Own banner: shows the creative that CmsAdManager downloaded; a click records the click, calls
 * the tracking pixel and opens the ad's link.
 */
public class BannerView extends RelativeLayout {

	Context context;
	String imagePath;
	String link;
	String id;
	String pixel;
	String actionId;
	ImageView imageView;

	public BannerView(Context context, float densityScale, String extra, String imagePath, String link, String id, String pixel) {
		super(context);
		init(context, densityScale, extra, imagePath, link, id, pixel);
	}

	public void init(Context context, float densityScale, String extra, String imagePath, String link, String id, String pixel) {
		this.context = context;
		this.imagePath = imagePath;
		this.link = link;
		this.id = id;
		this.pixel = pixel;

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Banner size in dp times densityScale: 320×50 at scale 2.0 becomes 640×100 pixels. The
		// int cast drops fractions.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (320 * densityScale), (int) (50 * densityScale));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(imageView, params);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClick();
			}
		});
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	/**
	 * Shows the creative in the given screen.
	 */
	public void show(Context context, String pixel) {
		this.context = context;
		// A null pixel keeps the pixel given at construction.
		if (pixel != null)
			this.pixel = pixel;
		// The bitmap is decoded again from the stored path on every show; an unreadable file
		// leaves the slot empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		setVisibility(View.VISIBLE);
	}

	private void onAdClick() {
		ClickTracker.openAd(context, pixel, id, "banner", link);
	}
}
