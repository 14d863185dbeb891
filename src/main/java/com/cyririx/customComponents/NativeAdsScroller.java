/*
 * Cycles through a list of native ads inside a RelativeLayout, showing each ad's image in an
 * inflated item layout that an animator scrolls up and down. The caller runs load() first to set
 * up the shared ImageLoader, layout resource and display options, then setAds(), which builds one
 * image URL per ad and fetches the first image that loads. That first bitmap fixes the item
 * height, after which buildLayout(), buildScrollAnimator() and showAd() run once. From then on
 * showAd() and displayAd() call each other, and each finished animation moves on to the next index
 * modulo the URL count. release() sets the stopped flag that ends the cycle and drops this view's
 * URLs from the image caches.
 */
package com.cyririx.customComponents;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.hdFunnyFaceChanger.R;
import com.melteVan.util.DeviceInfo;
import com.melteVan.ads.AdSet;

import java.io.File;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * Shows native ads one after another, scrolling each ad's image through the view.
 */
public class NativeAdsScroller extends RelativeLayout {

    /**
     * Holds the list passed to setAds(); indexes into it match indexes into imageUrls.
     */
    private ArrayList<AdSet> ads;
    private Activity activity;
    private LinearLayout overlayLayout;
    private RelativeLayout adTextWrapper;
    private ProgressBar loadingBar;
    private ImageView adImage;
    private LinearLayout scrollContent;
    private ScrollView scrollView;
    private RelativeLayout iconHolder;
    private AutofitTextView buttonView;
    private AutofitTextView adTextView;
    private AnimatorSet animatorSet;
    /**
     * Height in pixels given to the inflated ad item and the far end of the scroll animation; it
     * is derived from the first loaded bitmap.
     */
    private int scrollDistance;
    /**
     * Height the first bitmap would have when scaled to this view's width.
     */
    int imageHeight;
    private AutofitTextView titleView;
    private CacheMode cacheMode;
    /**
     * This view's own height, read when the layout is built; it sets the height of the blank
     * spacer above the ad item.
     */
    private int viewHeight;
    /**
     * Set once the first bitmap has sized the layout, so that later image completions do not
     * rebuild it; release() clears it.
     */
    private boolean imageLoaded = false;
    /**
     * When true, setAds() does nothing and a finished animation does not move on to the next ad.
     */
    private boolean stopped = false;
    /**
     * View passed to the ad's click handler in displayAd().
     */
    private View registrationView;
    private boolean enabled = false;
    private String adText;
    private int layoutRes;
    /**
     * One URL per ad, chosen by adType in prepareUrls(); every index used by the cycle is taken
     * modulo its length.
     */
    private String[] imageUrls;
    private DisplayImageOptions displayOptions;
    private int displayDuration = 4000;
    private boolean debugMode = false;
    private View adItemView;
    private boolean preload = false;

    private AdLayoutType adType;
    int titleColor;
    int buttonTextColor;
    int adTextColor;

    /**
     * Static, so every instance shares it; init() resets it to the default id and load() may
     * replace it.
     */
    static int registrationViewId;

    /**
     * Picks which of the ad's URL methods prepareUrls() uses; each of the six constants has its
     * own case there.
     */
    public static enum AdLayoutType {
        ICON,
        VERTICAL,
        HORIZONTAL,
        GIF,
        CUSTOM_CREATIVE1,
        CUSTOM_CREATIVE2;

        private AdLayoutType() {
        }
    }

    /**
     * Chooses where loaded images are cached: DISABLE caches nowhere, MEMORY in the loader's
     * memory cache, INTERNAL_STORAGE on disk.
     */
    public static enum CacheMode {
        DISABLE,
        MEMORY,
        INTERNAL_STORAGE;

        private CacheMode() {
        }
    }

    public NativeAdsScroller(Context context) {
        super(context);
        init();
    }

    /**
     * The gray background only marks the view's bounds when debugMode is set.
     */
    public NativeAdsScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (debugMode) {
            setBackgroundColor(Color.GRAY);
        }
        init();
    }

    /**
     * Sets the defaults that load() and setAdText() may later override; adText must be set before
     * buildLayout() runs, because the label reads it there.
     */
    private void init() {
        if (debugMode) {
            this.debugMode = !DeviceInfo.isReleaseBuild(getContext());
        }
        registrationViewId = R.id.viewForRegistration;
        adText = "AD";


    }

    /**
     * Set short text that indicates that the displayed unit is advertisement.
     */
    public void setAdText(String adText) {
        this.adText = adText;
    }

    /**
     * Share of the ad item taken by the image holder; load() can replace it with the holder's
     * layout weight divided by the parent's weight sum.
     */
    public float heightRatio = 0.565f;

    /**
     * @param preload Preloads the next image in the background
     */
    public void load(CacheMode cacheMode, AdLayoutType adType, final int registrationViewIdParam, final int customLayoutRes, boolean preload, int displayDuration, int titleColor, int buttonTextColor, int adTextColor) {
        // The ImageLoader is a process-wide singleton, so only the first load() call sets its
        // thread pool and disk cache; later calls with a different CacheMode still change the
        // display options but not this setup.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getContext());
            config.threadPoolSize(5);
            config.denyCacheImageMultipleSizesInMemory();
            if (cacheMode == CacheMode.INTERNAL_STORAGE) {
                File cacheDir = StorageUtils.getCacheDirectory(this.getContext(), false);
                File reserveCacheDir = StorageUtils.getCacheDirectory(this.getContext());
                config.diskCache(new UnlimitedDiskCache(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator()));
            }


            if (!DeviceInfo.isReleaseBuild(getContext())) {
                config.writeDebugLogs();
            }

            ImageLoader.getInstance().init(config.build());
        }

        this.preload = preload;
        this.cacheMode = cacheMode;
        this.adType = adType;

        this.titleColor = titleColor;
        this.buttonTextColor = buttonTextColor;
        this.adTextColor = adTextColor;


        // A parameter of 0 keeps the layout's default registration view id.
        registrationViewId = (registrationViewIdParam == 0) ? R.id.viewForRegistration : registrationViewIdParam;

        // Zero or negative means use the bundled item layout.
        layoutRes = customLayoutRes <= 0 ? R.layout.native_ad_item : customLayoutRes;


        // This inflated copy is only read for weights and then discarded; buildLayout() inflates
        // the item used on screen.
        View adUnit = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        RelativeLayout holder = adUnit.findViewById(R.id.rlNativeAdImgHolder);
        LinearLayout mainLayout = adUnit.findViewById(R.id.llNativeItemRoot);
        if (mainLayout != null && holder != null) {
            float weightSum = mainLayout.getWeightSum();
            if (weightSum != 0) {

                // Example: a holder weight of 3 in a weight sum of 5 gives heightRatio 0.6; a
                // weight sum of 0 leaves the previous ratio in place.
                heightRatio = ((LinearLayout.LayoutParams) holder.getLayoutParams()).weight / weightSum;
            }
        }

        // Durations of 1000 ms or less fall back to 4000, so 800 becomes 4000 while 1500 is kept.
        this.displayDuration = displayDuration > 1000 ? displayDuration : 4000;
        // Hidden until displayAd() makes it visible for the first ad.
        this.setVisibility(View.INVISIBLE);
        // With preload set, images are decoded with power-of-two subsampling rather than exact
        // scaling; the cache flags follow cacheMode, so DISABLE caches in neither place.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(preload ? ImageScaleType.IN_SAMPLE_INT : ImageScaleType.EXACTLY)
                .cacheOnDisk(cacheMode == CacheMode.INTERNAL_STORAGE)
                .cacheInMemory(cacheMode == CacheMode.MEMORY)
                .build();
    }

    /**
     * Must run after scrollDistance is known, because every height below depends on it.
     */
    public void buildLayout() {
        this.removeAllViews();
        viewHeight = getHeight();

        scrollView = new ScrollView(getContext());
        // ScrollView and content are both sized to the spacer plus the ad item, that is
        // scrollDistance plus viewHeight pixels.
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollDistance + viewHeight));

        scrollContent = new LinearLayout(getContext());
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scrollContent.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollDistance + viewHeight));


        // Blank spacer one view-height tall placed above the ad item, so at scrollY 0 the item
        // sits below the first screenful and the animation brings it up.
        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight));
        if (debugMode) {
            view.setBackgroundColor(Color.GREEN);
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adItemView = inflater.inflate(layoutRes, null);
        adItemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollDistance));


        scrollContent.addView(view);
        scrollContent.addView(adItemView);

        scrollView.addView(scrollContent);

        addView(scrollView);

        {


            adImage = adItemView.findViewById(R.id.imgNativeAd);

            {

                // Falls back to the default id when the configured id is not found in the item
                // layout.
                registrationView = adItemView.findViewById(registrationViewId);
                if (registrationView == null) {
                    registrationView = adItemView.findViewById(R.id.viewForRegistration);
                }
                // A ViewGroup as the registration view only triggers a warning toast in
                // non-release builds; the view is still used.
                if (registrationView instanceof android.view.ViewGroup) {
                    if (!DeviceInfo.isReleaseBuild(getContext())) {
                        showErrorToast("Greska - u setup() f-ji ne moze biti registrovan view tipa ViewGroup, ili upisi 0 ili registruj neki drugi view");
                    }
                }
                buttonView = adItemView.findViewById(R.id.txtNativeAdButtonTitle);
                titleView = adItemView.findViewById(R.id.txtNativeAdTitle);

            }
            // The label built here shows adText in adTextColor beside the ad's logo inside the
            // overlay.
            adTextView = new AutofitTextView(getContext());
            adTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.nativeAdTextTxtSize));
            adTextView.setTypeface(Typeface.DEFAULT_BOLD);
            adTextView.setTextColor(adTextColor);
            adTextView.setText(adText);

            // The layout's own text holder is hidden because this overlay takes its place.
            if (adItemView.findViewById(R.id.llMustViewAdTextHolder) != null)
                adItemView.findViewById(R.id.llMustViewAdTextHolder).setVisibility(GONE);

            overlayLayout = new LinearLayout(getContext());

            int padding = dpToPx(1f, getContext());
            overlayLayout.setPadding(padding, padding, padding, padding);

            overlayLayout.setOrientation(LinearLayout.HORIZONTAL);
            overlayLayout.setBackgroundResource(R.drawable.rounded_rectangle_bgd);

            {
                adTextWrapper = new RelativeLayout(getContext());
                int textPadding = dpToPx(2f, getContext());
                adTextWrapper.setPadding(textPadding, 0, textPadding, 0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adTextWrapper.setLayoutParams(layoutParams);
                adTextWrapper.addView(adTextView);
            }
            {
                // The icon holder sits first in the horizontal overlay, left of the label;
                // displayAd() fills it with the ad's logo view.
                iconHolder = new RelativeLayout(getContext());
                overlayLayout.addView(iconHolder);
                overlayLayout.addView(adTextWrapper);
            }

            // Both views are used without a null check, so the item layout must contain the button
            // and title ids.
            buttonView.setTextColor(buttonTextColor);
            titleView.setTextColor(titleColor);
            loadingBar = adItemView.findViewById(R.id.pgLoading);
            if (loadingBar != null) {
                loadingBar.setVisibility(INVISIBLE);
            }


            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setVerticalScrollBarEnabled(false);
            // Returning true makes the ScrollView itself ignore touches it receives, so only the
            // animator changes its scroll position.
            scrollView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true; // consume
                }
            });

        }


    }

    /**
     * Setuje oglase za scrollovanje
     * @param activity trenutna aktivnost
     * @param ads      lista oglasa
     */
    public void setAds(Activity activity, ArrayList<AdSet> ads) {
        // Calls made after release() are ignored until resume() or restart() clears the flag; a
        // null or empty list keeps the previous ads.
        if (!stopped) {
            this.activity = activity;
            if (ads != null && ads.size() > 0) {
                if (debugMode) {
                    Toast.makeText(activity, "RefreshNative", Toast.LENGTH_SHORT).show();
                    // In debug mode the passed list itself is trimmed from the front to its last
                    // three ads.
                    while (ads.size() > 3) {
                        ads.remove(0);
                    }
                }
                this.ads = ads;

                // URLs are built and loading starts only while the activity is active; otherwise
                // the list is stored but nothing is fetched.
                if (DeviceInfo.isActivityActive(activity)) {
                    prepareUrls();
                }
            }
        }
    }


    /**
     * Calls each ad's URL method for the current adType on every run; the default case leaves that
     * slot null.
     */
    private void prepareUrls() {
        if (ads != null && ads.size() > 0) {
            if (imageUrls != null) {
                // Dropping the old array first lets a second setAds() call fully replace the URL
                // set.
                imageUrls = null;
            }
            imageUrls = new String[ads.size()];
            for (int i = 0; i < ads.size(); i++) {
                switch (adType) {
                    case ICON:
                        imageUrls[i] = ads.get(i).nextIconUrl();
                        break;
                    case HORIZONTAL:
                        imageUrls[i] = ads.get(i).nextSplashHUrl();
                        break;
                    case VERTICAL:
                        imageUrls[i] = ads.get(i).nextSplashVUrl();
                        break;
                    case CUSTOM_CREATIVE1:
                        imageUrls[i] = ads.get(i).nextCustom1Url();
                        break;
                    case CUSTOM_CREATIVE2:
                        imageUrls[i] = ads.get(i).nextCustom2Url();
                        break;
                    case GIF:
                        imageUrls[i] = ads.get(i).nextGifUrl();
                        break;
                    default:
                        break;
                }
            }
            // Loading always starts from the first ad.
            preloadImage(0);
        }
    }

    /**
     * Finds the first URL that loads, starting at index, and uses its bitmap to size the whole
     * layout.
     */
    private void preloadImage(final int index) {
        ImageLoader.getInstance().loadImage(imageUrls[index], displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

                if (DeviceInfo.isActivityActive(activity)) {
                    // Failure moves on to the next index, wrapping with modulo: with three URLs, a
                    // failure at 2 tries 0 next.
                    preloadImage((index + 1) % (imageUrls.length));
                } else {
                    NativeAdsScroller.this.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    // Only the first successful bitmap after load or release builds the layout and
                    // starts the cycle.
                    if(!imageLoaded && !stopped)
                    {
                        // Scales the bitmap to this view's width, or to the screen width when the
                        // view has not been laid out yet.
                        float widthRatio = (float) (NativeAdsScroller.this.getWidth() > 0 ? NativeAdsScroller.this.getWidth() : NativeAdsScroller.this.getResources().getDisplayMetrics().widthPixels) / (float) bitmap.getWidth();

                        imageHeight = (int) (widthRatio * (float) bitmap.getHeight());

                        // Worked example: a 1080 px wide view and a 540x300 bitmap give widthRatio
                        // 2.0, so imageHeight is 600. With heightRatio 0.565, scrollDistance is
                        // 600 / 0.565, about 1061 px. This is the height the whole ad item gets,
                        // so the image part fills roughly heightRatio of it.
                        scrollDistance = (int) ((float) imageHeight / heightRatio);
                        imageLoaded = true;

                        buildLayout();
                        buildScrollAnimator();
                        showAd(index);

                    }

                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Warms the cache for the next URL by loading it and dropping the result; it skips empty URLs
     * and images already cached, and with DISABLE it loads nothing.
     */
    private void preloadNext(int nextIndex) {
        if (imageUrls != null && nextIndex < imageUrls.length && imageUrls[nextIndex] != null && !imageUrls[nextIndex].equalsIgnoreCase("") &&
                ((cacheMode == CacheMode.MEMORY && MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrls[nextIndex], ImageLoader.getInstance().getMemoryCache()).isEmpty()) ||
                        cacheMode == CacheMode.INTERNAL_STORAGE && DiskCacheUtils.findInCache(imageUrls[nextIndex], ImageLoader.getInstance().getDiskCache()) == null)) {

            ImageLoader.getInstance().loadImage(imageUrls[nextIndex], displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        }
    }

    /**
     * Four animations run in sequence, each displayDuration long, after a 500 ms delay: 0 to
     * scrollDistance, then to viewHeight, back to scrollDistance, then down to 0.
     */
    private void buildScrollAnimator() {
        ObjectAnimator scrollAnim1 = ObjectAnimator.ofInt(scrollView, "scrollY", 0, scrollDistance);
        scrollAnim1.setDuration(displayDuration);
        // With a single target value the animator takes its start value from the current scrollY
        // when it begins.
        ObjectAnimator scrollAnim2 = ObjectAnimator.ofInt(scrollView, "scrollY", viewHeight);
        scrollAnim2.setDuration(displayDuration);
        ObjectAnimator scrollAnim3 = ObjectAnimator.ofInt(scrollView, "scrollY", scrollDistance);
        scrollAnim3.setDuration(displayDuration);
        ObjectAnimator scrollAnim4 = ObjectAnimator.ofInt(scrollView, "scrollY", scrollDistance, 0);
        scrollAnim4.setDuration(displayDuration);

        animatorSet = new AnimatorSet();
        animatorSet.play(scrollAnim1).before(scrollAnim2);
        animatorSet.play(scrollAnim2).before(scrollAnim3);
        animatorSet.play(scrollAnim3).before(scrollAnim4);
        // With the default 4000 ms each ad is on screen for about 4 × 4000 + 500 = 16500 ms before
        // the next one.
        animatorSet.setStartDelay(500);

    }

    /**
     * Puts the image for index into adImage and hands over to displayAd() on success; failure or a
     * null bitmap moves on to the next index.
     */
    private void showAd(final int index) {

        // When the activity has gone, the cycle ends here with the view hidden.
        if (!DeviceInfo.isActivityActive(activity)) {
            this.setVisibility(View.INVISIBLE);
        } else {
            // Resets the scroll so each ad starts at the top of the sequence.
            scrollView.scrollTo(0, 0);

            // Preload next image.
            if (preload) {
                preloadNext((index + 1) % (imageUrls.length));
            }
            ImageLoader.getInstance().displayImage(imageUrls[index], adImage, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    showAd((index + 1) % (imageUrls.length));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        displayAd(index);
                    } else {
                        showAd((index + 1) % (imageUrls.length));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {


                }
            });
        }

    }

    /**
     * Titles longer than 20 characters keep 20 characters and get an ellipsis, so a 25-character
     * title becomes 21 characters.
     */
    private String ellipsizeTitle(String title) {
        if (title != null && !title.equalsIgnoreCase("") && title.length() > 20)
            return (title.subSequence(0, 20) + "…");
        else
            return title;
    }

    /**
     * Call-to-action text is cut at 25 characters with no ellipsis.
     */
    private String truncateCtaText(String title) {
        if (title != null && !title.equalsIgnoreCase("") && title.length() > 25)
            return title.subSequence(0, 25).toString();
        else
            return title;
    }

    /**
     * Fills the views for ads[index], attaches its click handling, and runs the scroll sequence
     * whose end calls showAd() for the next index.
     */
    private void displayAd(final int index) {

        // The holder, if the layout has one, is hidden whenever the layout has a title view.
        if (adItemView.findViewById(R.id.txtNativeAdTitle) != null && adItemView.findViewById(R.id.rlAdTextHolder) != null)
            adItemView.findViewById(R.id.rlAdTextHolder).setVisibility(GONE);
        // A single child means only the ScrollView is present, so the overlay is added once, at
        // the bottom-left corner.
        if (this.getChildCount() == 1) {
            RelativeLayout.LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(ALIGN_PARENT_LEFT);
            this.addView(overlayLayout, params);
        }
        this.setVisibility(View.VISIBLE);

        // Each shown ad attaches its own click handling to the same registration view.
        ads.get(index).attachClickHandler(activity, registrationView);

        if (!debugMode) {
            titleView.setText(ellipsizeTitle(ads.get(index).getTitle()));
            buttonView.setText(truncateCtaText(ads.get(index).getCtaText()));
        } else {
            titleView.setText((ellipsizeTitle("facebook test ad fdsfsdsffs")));
        }


        // The ad's createView() result becomes the logo; when it returns null, the whole overlay,
        // label included, is hidden.
        View logo = ads.get(index).createView(getContext());
        if (iconHolder != null) {
            if (iconHolder.getChildCount() > 0) {
                iconHolder.removeAllViews();
            }
            if (logo != null) {
                iconHolder.addView(logo);
                if (adTextWrapper != null) {
                    adTextWrapper.setVisibility(View.VISIBLE);

                }
                overlayLayout.setVisibility(View.VISIBLE);
            } else {
                if (adTextWrapper != null) {
                    adTextWrapper.setVisibility(View.GONE);

                }
                overlayLayout.setVisibility(View.GONE);
            }
        }

        if (animatorSet != null) {

            // Starting is skipped while a sequence runs; cancelling makes the AnimatorSet report
            // its end to the listener added at start, which then moves on to the next ad unless
            // stopped.
            if (!animatorSet.isRunning()) {

                // The listener removes itself when it fires, so each start has exactly one
                // listener and advances the cycle once.
                animatorSet.addListener(new Animator.AnimatorListener() {


                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (debugMode) {
                            Toast.makeText(getContext(), "Kraj animacije", Toast.LENGTH_SHORT).show();
                        }

                        if (!stopped) {
                            showAd((index + 1) % (imageUrls.length));
                        }
                        animatorSet.removeListener(this);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            } else {
                animatorSet.cancel();
            }
        }
    }

    /**
     * Same as release().
     */
    public void destroy() {
        release(); //skini slike od memoriji
    }

    /**
     * Only clears the stopped flag; the cycle starts again on the next setAds() call, since
     * nothing else here starts loading.
     */
    public void resume() {
        stopped = false;
    }

    public void restart() {
        stopped = false;
    }

    /**
     * Clearing imageLoaded makes the next setAds() rebuild the layout and re-measure from the
     * first image that loads.
     */
    public void release() {
        stopped = true;
        imageLoaded = false;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        this.setVisibility(INVISIBLE);
        clearCache();
    }

    /**
     * Removes only this view's URLs from the shared ImageLoader caches, matching the current
     * cacheMode; with DISABLE nothing is removed.
     */
    private void clearCache() {
        if (cacheMode == CacheMode.INTERNAL_STORAGE) {
            if (imageUrls != null && imageUrls.length > 0) {
                for (int i = 0; i < imageUrls.length; i++) {
                    if (imageUrls[i] != null && !imageUrls[i].equalsIgnoreCase("")) {
                        DiskCacheUtils.removeFromCache(imageUrls[i], ImageLoader.getInstance().getDiskCache());
                    }
                }
            }
        } else if (cacheMode == CacheMode.MEMORY) {
            if (imageUrls != null && imageUrls.length > 0) {
                for (int i = 0; i < imageUrls.length; i++) {
                    if (imageUrls[i] != null && !imageUrls[i].equalsIgnoreCase("")) {
                        MemoryCacheUtils.removeFromCache(imageUrls[i], ImageLoader.getInstance().getMemoryCache());
                    }
                }
            }
        }
    }


    /**
     * Rounds to the nearest pixel: 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, truncated to 3.
     */
    public int dpToPx(float dpValue, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dpValue * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Shows the message centered, in size 30 text, shown twice.
     */
    private void showErrorToast(String message) {
        showToast(message, 30, 2, true);
    }

    /**
     * A size of 0 means 30; with repeats above 1 the toast is shown at once and again when the
     * countdown finishes, otherwise it is shown once.
     */
    private void showToast(final String message, int size, final int repeats, final boolean beCentered) {
        final Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);

        LinearLayout layout = (LinearLayout) toast.getView();
        TextView tv = (TextView) layout.getChildAt(0);

        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(size == 0 ? 30.0f : size);
        if (beCentered)
            toast.setGravity(Gravity.CENTER, 0, 0);
        if (repeats > 1) {
            toast.show();
            new CountDownTimer(repeats - 1, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    toast.show();
                }
            }.start();
        } else
            toast.show();

    }


}
