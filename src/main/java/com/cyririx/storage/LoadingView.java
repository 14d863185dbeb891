/*
 * Runs a full-screen loading overlay inside a given RelativeLayout. The constructor binds the
 * progress bar and background image, picks a background drawable or a translucent fill, then
 * starts a countdown that fills the bar over durationMs. When the countdown ends, or a caller
 * invokes dismiss early, the bar animates to its max, the layout fades out, and hideView hides it
 * and frees the scaled bitmap. The finished flag keeps onFinish from starting a second dismiss.
 */
package com.cyririx.storage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.hdFunnyFaceChanger.R;

public class LoadingView {

	/**
	 * Static, so every instance shares the sizes last written by updateScreenSize.
	 */
	public static float screenWidth, screenHeight;
	
	RelativeLayout layout;
	Context context;
	public ProgressBar progressBar;
	public ImageView backgroundView;
	Bitmap bitmap;
	CountDownTimer timer;
	/**
	 * Elapsed milliseconds, in the same units as durationMs, which becomes the bar's max.
	 */
	int progress = 0;
	int durationMs = 5000;
	int tickInterval = 20;
	boolean finished = false;
	
	public LoadingView(RelativeLayout layout) {
		bindViews(layout);
		if (backgroundView != null) {
			// getIdentifier returns 0 when no drawable has that name, so the choice falls through
			// to android_v, then to the solid fill. context is null only when no layout was given.
			if (context != null && context.getResources().getIdentifier("loading_splash", "drawable", context.getPackageName()) != 0) {
				loadBackground("loading_splash");
			} else if (context != null && context.getResources().getIdentifier("android_v", "drawable", context.getPackageName()) != 0) {
				loadBackground("android_v");
			} else {
				backgroundView.setBackgroundColor(Color.parseColor("#BE000000"));
			}
		}
		startProgressTimer();
	}
	
	private void loadBackground(String name) {
		bitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
		if (bitmap != null) {
			updateScreenSize(context);
			// Taking the larger ratio makes the bitmap cover the screen in both directions.
			// Example: screen 1080x1920, bitmap 540x1280 gives ratios 2.0 and 1.5, so the scale is
			// 2.0 and the result is 1080x2560.
			float scaleFactor = Math
					.max(screenWidth / bitmap.getWidth(), screenHeight / bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() * scaleFactor),
					(int) (bitmap.getHeight() * scaleFactor), true);
			
			backgroundView.setImageBitmap(bitmap);
		} else {
			backgroundView.setBackgroundColor(Color.parseColor("#BE000000"));
		}
	}
	
	private void bindViews(RelativeLayout layout) {
		this.layout = layout;
		if (layout != null) {
			progressBar = layout.findViewById(R.id.loadingProgressBar);
			backgroundView = layout.findViewById(R.id.loadingBackGroundPreview);
			this.context = layout.getContext();
		}
	}
	
	private void startProgressTimer() {
		if (progressBar != null && layout != null) {
			
			// With the max equal to durationMs, progress in milliseconds maps straight onto the
			// bar: 5000 ms at 20 ms ticks is about 250 steps.
			progressBar.setMax(durationMs);
			// Swallow clicks so views beneath the overlay don't receive them
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			timer = new CountDownTimer(durationMs, tickInterval) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Progress grows by tickInterval per tick rather than reading
					// millisUntilFinished. The guard stops it from passing the max.
					progress += tickInterval;
					if (progress > durationMs)
						return;
					if (progressBar != null) {
						progressBar.setProgress(progress);
					}
				}
	
				@Override
				public void onFinish() {
					if (!finished) {
						dismiss();
					}
				}
			};
			timer.start();
		}
	}
	
	public void dismiss() {
		finished = true;
		if (timer != null) {
			timer.cancel();
		}
		if (progressBar != null) {
			// Animates the bar from its current value to its max over 300 ms, then fades the
			// overlay.
			final int currentProgress = progressBar.getProgress();
			ValueAnimator anim = ValueAnimator.ofInt(currentProgress, progressBar.getMax());
			anim.setDuration(300);
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
	
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					fadeOut();
				}
				@Override
				public void onAnimationCancel(Animator animation) {
	
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
	
				}
			});
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					 int animProgress = (Integer) animation.getAnimatedValue();
					 progressBar.setProgress(animProgress);
				}
			});
			anim.start();
		} else {
			// With no progress bar, it skips the fill animation and fades at once.
			fadeOut();
		}
	}
	
	private void fadeOut() {
		if (layout != null) {
			// Both the end and cancel callbacks call hideView, so the overlay is hidden even if
			// the fade is cancelled.
			layout.animate().alpha(0.0f).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
	
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					hideView();
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					hideView();
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			}).start();
		}
	}
	
	private void hideView() {
		// Drops the click-swallowing listener once the overlay is gone.
		layout.setOnClickListener(null);
		layout.setVisibility(View.GONE);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	/**
	 * Writes the default display's pixel width and height into the shared static fields.
	 */
	public void updateScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}
}
