/*
 * Lays out a square image at the top left and a button at the top right, and keeps the ad's data
 * until show decodes the bitmap. The button only notifies the close listener, so hiding or
 * removing the view is up to that listener. The context from the last show is the one a click
 * opens the link from.
 */
package com.melteVan.customComponents;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melteVan.utils.ClickTracker;

/**
 * Own sticky ad: shows the creative that CmsAdManager downloaded with a close button; a click
 * records the click, calls the tracking pixel and opens the ad's link.
 */
public class StickyView extends RelativeLayout {

	public interface OnCloseListener {
		void onClose();
	}

	Context context;
	String imagePath;
	String link;
	String id;
	/**
	 * Not set at construction, only by show. A click before any show with a non-null pixel passes
	 * null, and ClickTracker then skips the request.
	 */
	String pixel;
	ImageView imageView;
	/**
	 * May be null, in which case the close button does nothing.
	 */
	OnCloseListener closeListener;

	public StickyView(Context context, float densityScale, String imagePath, String link, String id, OnCloseListener closeListener) {
		super(context);
		this.closeListener = closeListener;
		init(context, densityScale, imagePath, link, id);
	}

	public void init(Context context, float densityScale, String imagePath, String link, String id) {
		this.context = context;
		this.imagePath = imagePath;
		this.link = link;
		this.id = id;

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Square of 120 dp times densityScale: at 1.5 it is 180×180 pixels. With no position rule
		// it sits at the top left.
		addView(imageView, new RelativeLayout.LayoutParams((int) (120 * densityScale), (int) (120 * densityScale)));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClick();
			}
		});

		Button close = new Button(context);
		close.setText("X");
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(close, closeParams);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeListener != null)
					closeListener.onClose();
			}
		});
	}

	/**
	 * Shows the creative in the given screen.
	 */
	public void show(Context context, String pixel) {
		this.context = context;
		// A null pixel keeps the previous one, which is null until some show supplies a pixel.
		if (pixel != null)
			this.pixel = pixel;
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		setVisibility(View.VISIBLE);
	}

	private void onAdClick() {
		ClickTracker.openAd(context, pixel, id, "sticky", link);
	}
}
