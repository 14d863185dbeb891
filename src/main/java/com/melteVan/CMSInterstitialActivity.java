/*
 * Reads the creative's path and ad data from the starting intent, then builds the layout in code:
 * a full-screen image with a button over its top right corner. An image click, the button and back
 * all end in finish, which broadcasts the close message at most once.
 */
package com.melteVan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melteVan.utils.ClickTracker;

/**
 * Own interstitial: shows the creative that CmsAdManager downloaded over the whole screen. A click
 * records the click, calls the tracking pixel and opens the ad's link; the close button and back
 * close it, and closing sends the "close" message that the providers send.
 */
public class CMSInterstitialActivity extends Activity {

	String fileName;
	String campaignId;
	String link;
	String actionId;
	String trackingPixel;
	/**
	 * Guards finish, so repeated calls send only one close broadcast.
	 */
	boolean closeSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// These extra keys, spelling included, must match those of the intent that starts this
		// screen.
		fileName = intent.getStringExtra("cmsFileName");
		campaignId = intent.getStringExtra("cmsCampainId");
		link = intent.getStringExtra("cmsLink");
		// Kept but not sent with the close broadcast, so AdConfig reports the close with the
		// placement that showAd stored.
		actionId = intent.getStringExtra("cmsActionId");
		trackingPixel = intent.getStringExtra("cmsTrackingPixel");

		RelativeLayout layout = new RelativeLayout(this);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// decodeFile returns null for a missing or undecodable file, which leaves the image blank;
		// the close button still works.
		image.setImageBitmap(BitmapFactory.decodeFile(fileName));
		layout.addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracker.openAd(CMSInterstitialActivity.this, trackingPixel, campaignId, "interstitial", link);
				// Finishing after opening the link also sends the close message.
				finish();
			}
		});

		Button close = new Button(this);
		close.setText("X");
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(close, closeParams);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setContentView(layout);
	}

	@Override
	public void finish() {
		if (!closeSent) {
			closeSent = true;
			Intent closeIntent = new Intent("cmsIntentMain");
			closeIntent.putExtra("intentMainMessage", "close");
			// A local broadcast, so it reaches only cmsIntentMain receivers inside this process,
			// such as the one AdConfig registers.
			LocalBroadcastManager.getInstance(this).sendBroadcast(closeIntent);
		}
		super.finish();
	}
}
