/*
 * Shows a strip of native ads, each with an image, a title, call-to-action text and an extra view
 * supplied by the ad, with an optional logo item in front. configureAds must run first: it sets up
 * the shared ImageLoader once, reads the image holder's layout weight into heightRatio, stores
 * options and installs an AdsAdapter. setAds then hands over the ad list, rebuilds the adapter's
 * item types, collects one image URL per ad and starts loadImage(0). The first image that loads
 * fixes a fallback item size and calls showAdAt, which scrolls to that ad and starts a Handler
 * loop that moves one page every scrollDelayMs and preloads the image after next. A user touch
 * ends that loop, reset stops everything and drops the cached images, and enable and restart let
 * ads be set again.
 */
package com.cyririx.customComponents;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class NativeAdsPager extends com.b.a.a.a_2
{
    /**
     * Width divided by height of the image most recently loaded by loadImage or preloadImage.
     */
    public float aspectRatio;
    AdsAdapter adapter;
    /**
     * Item size taken from the first image that loads; bind uses it for ads with no measured size
     * of their own, and while it is zero bind leaves the image's layout params alone.
     */
    private int fallbackWidth = 0;
    private int fallbackHeight = 0;
    /**
     * One URL per ad, one shorter than ads when logoFirst is set; an empty string marks an ad
     * whose URL getter threw.
     */
    private String[] imageUrls;
    private CacheMode cacheMode;
    private CreativeType creativeType;
    private ArrayList<AdSet> ads;
    private int logoImageRes;
    private int logoLayoutRes;
    /**
     * Pause between automatic page moves, in milliseconds; configureAds replaces the default with
     * the seconds it is given times 1000.
     */
    private int scrollDelayMs;
    private int registrationViewId;
    private int itemLayoutRes;
    private DisplayImageOptions displayOptions;
    private boolean initialized =false;
    /**
     * Set once the first image has been measured; reset clears it so the next setAds measures
     * again.
     */
    private boolean sizeMeasured = false;
    /**
     * Once set, showAdAt starts no new scroll loop.
     */
    private boolean userTouched = false;
    private boolean logoFirst = false;
    private int buttonTextColor;
    private int titleTextColor;
    private int bodyTextColor;
    /**
     * Shared by all items so that only one fade-in plays after each setAds.
     */
    private boolean fadeShown = false;
    private int fadeDuration;
    private boolean animateOnLoad = true;
    private boolean autoScrollEnabled = true;
    private LoadingStyle loadingStyle;
    /**
     * False until setAds gets a non-empty list; while false, item touches are intercepted and the
     * adapter puts a logo item first.
     */
    private boolean adsReady = false;
    /**
     * Per-ad sizes filled in by preloadImage; a zero entry means that ad has not been measured.
     */
    private int[] adWidths;
    private int[] adHeights;
    private Handler scrollHandler;
    private Runnable scrollRunnable;
    public boolean cutText = false;
    /**
     * Share of the item's height the image may take; the default stays when the item layout has no
     * weight information.
     */
    public float heightRatio = .565f;
    /**
     * Set by reset; setAds ignores every call while it is set, and enable or restart clear it.
     */
    private boolean stopped;
    private OnTouchListener touchListener;
    /**
     * How the logo item looks before ads are ready: PROGRESS_BAR shows a spinner, LOGO shows the
     * logo image.
     */
    public enum LoadingStyle
    {
        PROGRESS_BAR,
        LOGO
    }
    /**
     * Chooses whether ImageLoader keeps images on disk, in memory or neither, and which cache
     * preloadImage checks and clearCachedImages empties.
     */
    public enum CacheMode
    {
        DISABLE,
        MEMORY,
        INTERNAL_STORAGE
    }
    /**
     * The ordinals are the adapter's view types, LOGO as 0 and NATIVE_AD as 1; createHolder
     * compares view types against the LOGO ordinal.
     */
    public enum AdType
    {
        LOGO,
        NATIVE_AD
    }
    /**
     * Chooses which AdSet URL getter buildImageUrls calls for each ad.
     */
    public enum CreativeType
    {
        ICON,
        VERTICAL,
        HORIZONTAL,
        GIF,
        CUSTOM_CREATIVE1,
        CUSTOM_CREATIVE2
    }
    /**
     * Mapped to the LinearLayoutManager direction in configureAds.
     */
    public enum Orientation
    {
        VERTICAL,
        HORIZONTAL
    }

    public NativeAdsPager(Context context)
    {
        super(context);
        initDefaults();
    }

    public NativeAdsPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDefaults();
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if(getAdapter() != null && getAdapter().getItemCount() > 0) {
            if (getAdapter().getItemCount() > 2) {
                super.smoothScrollToPosition(position);
            }
            else {
                super.scrollToPosition(position);
            }
        }
    }

    public void setCutText(boolean cutText)
    {
        this.cutText = cutText;
    }

    /**
     * Values in force before configureAds runs; configureAds overwrites most of them.
     */
    private void initDefaults()
    {
        cacheMode = CacheMode.INTERNAL_STORAGE;
        creativeType = CreativeType.HORIZONTAL;
        scrollDelayMs = 4;
        sizeMeasured = false;
        userTouched = false;
        itemLayoutRes = R.layout.native_ad_item;
        animateOnLoad = true;
        autoScrollEnabled = true;
        registrationViewId = R.id.viewForRegistration;
        cutText = false;
        bodyTextColor = Color.WHITE;
    }

    /**
     * The view's context must be an Activity, because it is cast to one for the adapter. Example:
     * scrollDelaySeconds 1 gives 1000 ms, under 2000, so auto-scroll is turned off whatever
     * autoScrollEnabled says; 4 gives 4000 ms and keeps it.
     */
    public void configureAds(CacheMode cm, CreativeType ct, int itemLayoutRes, Orientation orientation, int registrationViewId, LoadingStyle loadingStyle, int logoResourceId, boolean logoFirst, boolean autoScrollEnabled, boolean animateOnLoad, int scrollDelaySeconds, float triggerOffset, float flingFactor, boolean singlePageFling, int titleTextColor, int buttonTextColor, int bodyTextColor)
    {
        // The ImageLoader singleton is set up only once per process, so a later call with another
        // CacheMode changes only the display options, not the disk cache setup.
        if(!ImageLoader.getInstance().isInited())
        {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getContext());
            config.threadPoolSize(5);
            config.denyCacheImageMultipleSizesInMemory();
            // A disk cache is added only for INTERNAL_STORAGE, with the second directory passed as
            // the reserve directory.
            if(cm == CacheMode.INTERNAL_STORAGE)
            {
                File cacheDir = StorageUtils.getCacheDirectory(getContext(), false);
                File individualCacheDir = StorageUtils.getCacheDirectory(getContext());
                config.diskCache(new UnlimitedDiskCache(cacheDir, individualCacheDir, DefaultConfigurationFactory.createFileNameGenerator()));
            }

            // Debug logging is turned on only for builds that are not release builds.
            if(!DeviceInfo.isReleaseBuild(getContext()))
                config.writeDebugLogs();

            ImageLoader.getInstance().init(config.build());
        }

        this.cacheMode = cm;
        this.creativeType = ct;
        // Zero selects the default item layout.
        this.itemLayoutRes = itemLayoutRes == 0 ? R.layout.native_ad_item : itemLayoutRes;

        // Inflated without a parent only to read the image holder's weight; this view is never
        // shown.
        View root = LayoutInflater.from(getContext()).inflate(this.itemLayoutRes, null);

        // The image holder's share of the item's weight decides how much height the ad image may take
        RelativeLayout imgHolder = root.findViewById(R.id.rlNativeAdImgHolder);
        LinearLayout rootLayout = root.findViewById(R.id.llNativeItemRoot);
        if(rootLayout != null && imgHolder != null) {
            // Example: an image holder weight of 3 in a weight sum of 5 gives a heightRatio of
            // 0.6; a weight sum of 0 keeps the current value.
            float weightSum = rootLayout.getWeightSum();
            if (weightSum != 0)
                heightRatio = ((LinearLayout.LayoutParams) imgHolder.getLayoutParams()).weight / weightSum;
        }

        this.loadingStyle = loadingStyle;
        this.logoImageRes = logoResourceId;
        this.logoFirst = logoFirst;
        this.logoLayoutRes = R.layout.native_logo_item;
        this.registrationViewId = registrationViewId == 0 ? R.id.viewForRegistration : registrationViewId;
        this.animateOnLoad = animateOnLoad;
        // Stored in milliseconds because Handler.postDelayed takes milliseconds.
        this.scrollDelayMs = scrollDelaySeconds * 1000;
        this.fadeDuration = 300;
        this.autoScrollEnabled = scrollDelayMs < 2000 ? false : autoScrollEnabled;
        this.buttonTextColor = buttonTextColor;
        this.titleTextColor = titleTextColor;
        this.bodyTextColor = bodyTextColor;

        // The last argument false keeps the normal item order.
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), orientation == Orientation.VERTICAL ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);

        // With two ads or fewer the trigger offset and fling factor are forced to a tiny non-zero
        // value, so a short list barely reacts to flings. This reads the ads field as it is at
        // configure time; before setAds there are none yet, and the caller's values are used.
        setTriggerOffset(ads != null && ads.size() <= 2 ? 0.00000001f : triggerOffset);
        setFlingFactor(ads != null && ads.size() <= 2 ? 0.00000001f : flingFactor);
        setLayoutManager(lm);

        setSinglePageFling(singlePageFling);
        // Item changes do not change the view's own size, so it skips re-measuring itself.
        setHasFixedSize(true);
        this.setVisibility(View.VISIBLE);
        // Any touch by the user stops the automatic scrolling
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below lets the touch still reach normal scrolling; only the
                // automatic loop is stopped.
                userTouched = true;
                if(scrollHandler != null)
                    scrollHandler.removeCallbacks(scrollRunnable);

                // Dropping the handler also stops the running loop, because the runnable reposts
                // itself only while scrollHandler is not null.
                scrollHandler = null;
                return false;
            }
        };

        // RGB_565 uses two bytes per pixel. Images are sampled down by a power of two while
        // auto-scroll is on, and scaled exactly otherwise. DISABLE turns on neither cache.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(this.autoScrollEnabled ? ImageScaleType.IN_SAMPLE_INT : ImageScaleType.EXACTLY)
                .cacheOnDisk(cm == CacheMode.INTERNAL_STORAGE)
                .cacheInMemory(cm == CacheMode.MEMORY)
                .build();

        // ads may still be null here, so the adapter starts with the logo item only.
        adapter = new AdsAdapter((Activity) getContext(), ads);
        setAdapter(adapter);
        // Block touch events on the items until ads have been set
        addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                return !adsReady;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // restart only touches the adapter and scroll position after this is set.
        initialized = true;
    }

    /**
     * Same as configureAds with the defaults: internal storage cache, horizontal creatives and
     * orientation, the current item layout, auto-scroll every 4 seconds with fade-in, and trigger
     * offset and fling factor of 0.1.
     */
    public void configureDefaultAds(int registrationViewId, LoadingStyle loadingStyle, int logoResourceId, boolean logoFirst, int titleTextColor, int buttonTextColor, int bodyTextColor)
    {
        configureAds(CacheMode.INTERNAL_STORAGE, CreativeType.HORIZONTAL, this.itemLayoutRes, Orientation.HORIZONTAL, registrationViewId, loadingStyle, logoResourceId, logoFirst, true, true, 4, 0.10f, 0.10f, false, titleTextColor, buttonTextColor, bodyTextColor);
    }

    /**
     * Needs configureAds to have run first, since the adapter is used directly. A null or empty
     * list changes nothing, and so does any call while stopped is set.
     */
    public void setAds(Activity context, ArrayList<AdSet> ads)
    {
        if(stopped)
            return;

        if (ads != null && ads.size() > 0)
        {
            adsReady = true;
            if(logoFirst && this.ads != null)
            {
                // With logoFirst the list already held by this.ads is refilled in place, so the
                // adapter keeps the same list instance; otherwise (or the first time) the caller's
                // list is taken over directly.
                this.ads.clear();
                this.ads.addAll(ads);
            }
            else
                this.ads = ads;

            // adsReady is already true, so buildItemTypes puts a logo item first only when
            // logoFirst is set.
            adapter.items = this.ads;
            adapter.buildItemTypes();
            adapter.notifyDataSetChanged();

            // Fresh arrays hold zeros, so every ad counts as unmeasured until preloadImage fills
            // it.
            adWidths = new int[ads.size()];
            adHeights = new int[ads.size()];

            buildImageUrls(context);

            // Lets the first item that loads after this call fade in again.
            fadeShown = false;
            stopped = false;
            // The touch listener is installed only once ads exist, so touches before that do not
            // stop auto-scroll.
            setOnTouchListener(touchListener);
        }
    }


    /**
     * Example: logoFirst with three entries gives a two-slot array, with entry 1 stored in slot 0
     * and entry 2 in slot 1; without logoFirst each entry keeps its own index.
     */
    private void buildImageUrls(Activity context) {
        if (ads != null && ads.size() > 0)
        {
            // With the logo first, the first entry has no image of its own
            int adsStartItem = logoFirst ? 1 : 0;
            imageUrls = new String[logoFirst ? ads.size() -1 : ads.size()];
            for (int i = adsStartItem; i < ads.size(); i++)
            {
                int index = logoFirst ? i - 1 : i;
                try
                {
                    switch (creativeType)
                    {
                        case ICON:
                            imageUrls[index] = ads.get(i).nextIconUrl();
                            break;
                        case VERTICAL:
                            imageUrls[index] = ads.get(i).nextSplashVUrl();
                            break;
                        case HORIZONTAL:
                            imageUrls[index] = ads.get(i).nextSplashHUrl();
                            break;
                        case GIF:
                            imageUrls[index] = ads.get(i).nextGifUrl();
                            break;
                        case CUSTOM_CREATIVE1:
                            imageUrls[index] = ads.get(i).nextCustom1Url();
                            break;
                        case CUSTOM_CREATIVE2:
                            imageUrls[index] = ads.get(i).nextCustom2Url();
                            break;
                    }
                }
                catch (Exception e)
                {
                    // An empty string is skipped by preloadImage and clearCachedImages.
                    imageUrls[index] = "";
                }
            }

            // An adapter is created here only if none has been set yet.
            if (getAdapter() == null && ads != null && ads.size() > 0)
            {
                adapter = new AdsAdapter(context, ads);
                setAdapter(adapter);
            }

            // Starts the load chain at the first URL; the rest of the flow runs from its
            // callbacks.
            loadImage(0);
        }

    }

    /**
     * Tries one URL and, from the callbacks, moves on to the next. Example: with three URLs where
     * the first fails while online, loadImage(1) runs; if that one loads before any size was
     * measured, the size is taken from it and showAdAt(1) runs.
     */
    private void loadImage(final int position) {

        ImageLoader.getInstance().loadImage(imageUrls[position], displayOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                // After a failure the next URL is tried, up to the end of the list, only while the
                // device is online.
                if(DeviceInfo.isOnline(getContext()) && position + 1 < imageUrls.length)
                    loadImage(position + 1);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only the first successful image sets the fallback size and shows the pager;
                // later successes walk on to the end of the list while online.
                if(!sizeMeasured && loadedImage != null)
                {
                    // Fit the first loaded image into the width and the image part of the height
                    aspectRatio = (float)loadedImage.getWidth() / loadedImage.getHeight();
                    // Example: a 1080 x 600 view with heightRatio 0.565 leaves about 339 px for
                    // the image; a 1200 x 628 image gives min(0.9, about 0.54), so about 647 x
                    // 339.
                    float ratio = Math.min((float) getWidth() / loadedImage.getWidth(), (float)(getHeight() * heightRatio) / loadedImage.getHeight());
                    fallbackWidth = (int)(loadedImage.getWidth() * ratio);
                    fallbackHeight = (int)(loadedImage.getHeight() * ratio);
                    sizeMeasured = true;

                    // position is the index of the image that loaded, so showAdAt starts on that
                    // ad.
                    if(getAdapter() != null && getAdapter().getItemCount() > 0)
                        showAdAt(position);
                }
                else
                {
                    // Also reached when the bitmap is null. Once the size is known, later URLs are
                    // loaded one after another so they land in the cache.
                    if(DeviceInfo.isOnline(getContext()) && position + 1 < imageUrls.length)
                        loadImage(position + 1);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view)
            {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
            }
        });
    }

    /**
     * Loads one image only when the current cache mode does not hold it yet, and records its
     * fitted size at the same index in adWidths and adHeights; with DISABLE nothing is loaded.
     */
    private void preloadImage(final int position)
    {
        // Nothing is done without URLs, for an index past the end, or for a missing or empty URL.
        if(imageUrls == null || position >= imageUrls.length || imageUrls[position] == null || imageUrls[position].equalsIgnoreCase(""))
        {

        }
        else if((cacheMode == CacheMode.MEMORY && MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrls[position], ImageLoader.getInstance().getMemoryCache()).isEmpty())
                || cacheMode == CacheMode.INTERNAL_STORAGE && DiskCacheUtils.findInCache(imageUrls[position], ImageLoader.getInstance().getDiskCache()) == null)
            ImageLoader.getInstance().loadImage(imageUrls[position], displayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    aspectRatio = (float)loadedImage.getWidth() / loadedImage.getHeight();
                    float ratio = Math.min((float) getWidth() / loadedImage.getWidth(), (float)(getHeight() * heightRatio) / loadedImage.getHeight());
                    adWidths[position] =(int)(loadedImage.getWidth() * ratio);
                    adHeights[position] = (int)(loadedImage.getHeight() * ratio);

                }

                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                }
            });
    }


    /**
     * Same as reset.
     */
    public void clear()
    {
        reset();
    }
    /**
     * Only clears stopped so setAds is accepted again; it does not start scrolling or reload
     * anything.
     */
    public void enable()
    {
        this.stopped = false;
    }
    /**
     * After a reset the list is empty, so adsReady goes back to false and a new adapter with only
     * the logo item is set; with a null list the adapter is kept. Either way the view jumps to the
     * first item.
     */
    public void restart()
    {
        this.stopped = false;
        if(initialized) {
            if (ads != null && ads.size() == 0) {
                adsReady = false;
                adapter = new AdsAdapter((Activity) getContext(), ads);
                setAdapter(adapter);
            }
            scrollToPosition(0);
        }

    }

    /**
     * The list is cleared in place; it is the same instance the adapter holds and, unless
     * logoFirst refilled an older list, the one the caller passed to setAds.
     */
    public void reset()
    {
        stopped = true;
        sizeMeasured = false;
        userTouched = false;
        if(scrollHandler != null)
            scrollHandler.removeCallbacks(scrollRunnable);

        // A null runnable lets the next showAdAt build a new loop.
        scrollRunnable = null;
        setOnTouchListener(null);
        clearCachedImages();

        if(ads != null)
            ads.clear();

    }


    /**
     * Removes every non-empty URL from the cache of the current mode; with DISABLE nothing is
     * removed.
     */
    private void clearCachedImages()
    {
        if(cacheMode == CacheMode.INTERNAL_STORAGE)
        {
            if(imageUrls != null && imageUrls.length > 0)
                for(int i = 0; i < imageUrls.length; i++) {
                    if (imageUrls[i] != null && !imageUrls[i].equalsIgnoreCase(""))
                        DiskCacheUtils.removeFromCache(imageUrls[i], ImageLoader.getInstance().getDiskCache());
                }
        }
        else if (cacheMode == CacheMode.MEMORY)
        {
            if(imageUrls != null && imageUrls.length > 0)
                for(int i = 0; i < imageUrls.length; i++) {
                    if (imageUrls[i] != null && !imageUrls[i].equalsIgnoreCase(""))
                        MemoryCacheUtils.removeFromCache(imageUrls[i], ImageLoader.getInstance().getMemoryCache());
                }
        }
    }

    /**
     * position is an index into imageUrls. Example with logoFirst and three entries: position 0
     * scrolls to item (0 + 1) % 3 = 1, the first ad after the logo.
     */
    private void showAdAt(int position)
    {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            getAdapter().notifyDataSetChanged();
            if(logoFirst && ads != null) {
                scrollToPosition((position + 1) % ads.size());
                if (autoScrollEnabled && getAdapter() != null && getAdapter().getItemCount() > 1 && ads != null && ads.size() > 0)
                    preloadImage((position + 1) % ads.size());
            }
            else {
                scrollToPosition(position);
                if (autoScrollEnabled && getAdapter() != null && getAdapter().getItemCount() > 1 && ads != null && ads.size() > 0)
                    preloadImage((position + 1) % ads.size());
            }
            setVisibility(View.VISIBLE);
            // Restores full opacity at once, with no animation.
            animate().alpha(1).setDuration(0).start();
            // The handler may have been dropped by a user touch; a new one is made, but no loop
            // starts while userTouched is set.
            if(scrollHandler == null)
                scrollHandler = new Handler();

            // Advance one page every scrollDelayMs and preload the image after the next one
            if(scrollRunnable == null && !userTouched) {
                scrollRunnable = new Runnable() {
                    public void run() {
                        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
                            // Example: with four items and item 3 showing, (3 + 1) % 4 = 0 wraps
                            // back to the first item.
                            smoothScrollToPosition((getActualCurrentPosition() + 1) % getAdapter().getItemCount());
                            if (autoScrollEnabled && getAdapter() != null && getAdapter().getItemCount() > 1)
                                preloadImage((getActualCurrentPosition() + 2) % getAdapter().getItemCount());

                            // The loop goes on only while the handler exists; a touch removes the
                            // callback and drops the handler.
                            if(scrollHandler != null)
                                scrollHandler.postDelayed(this, scrollDelayMs);
                        }
                    }

                };
                // The first move comes one full delay after the ad is shown.
                if(scrollHandler != null)
                    scrollHandler.postDelayed(scrollRunnable, scrollDelayMs);
            }
        }
    }

    /**
     * Large centred text, shown twice about a second apart.
     */
    private void showMessage(String text) {
        showToast(text, 30, 2, true);
    }

    /**
     * Shows the toast. When repeatDurationSeconds is above 1 it is shown once more when the timer
     * ends. The timer length is repeatDurationSeconds - 1 seconds.
     */
    private void showToast(final String text, int textSize, final int repeatDurationSeconds, boolean center) {

        // LENGTH_LONG applies to each of the two shows.
        final Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);

        // Relies on the toast's default view being a LinearLayout whose first child is the message
        // TextView.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        TextView messageTextView = (TextView) linearLayout.getChildAt(0);
        messageTextView.setGravity(Gravity.CENTER);
        // A size of 0 falls back to 30.
        messageTextView.setTextSize(textSize == 0 ? 30 : textSize);
        if(center)
            toast.setGravity(Gravity.CENTER, 0, 0);

        if(repeatDurationSeconds > 1)
        {
            toast.show();
            // Example: repeatDurationSeconds 2 gives a 1000 ms timer, so the second show comes
            // after about one second.
            new CountDownTimer((repeatDurationSeconds - 1) * 1000, 1000)
            {
                public void onFinish() {
                    toast.show();
                }
                public void onTick(long millisUntilFinished) {
                }
            }.start();


        }
        else
            toast.show();
    }

    /**
     * Maps each position to a logo or native ad item using itemTypes; items is the same list the
     * pager holds in ads.
     */
    class AdsAdapter extends RecyclerView.Adapter
    {
        private ArrayList<AdSet> items = null;
        Activity activity;
        /**
         * One view type per item, so its size is the item count.
         */
        public ArrayList<Integer> itemTypes;
        public AdsAdapter(Activity activity, ArrayList<AdSet> items) {
            this.activity = activity;
            this.items = items;
            itemTypes = new ArrayList<>();
            buildItemTypes();
        }

        // A logo item leads while no ads are set, or always when logoFirst is set
        public void buildItemTypes()
        {
            // Example: ready with logoFirst and three ads gives [0, 1, 1, 1], four items; not
            // ready with a null list gives [0], a single logo item.
            itemTypes.clear();
            if (!NativeAdsPager.this.adsReady)
                itemTypes.add(AdType.LOGO.ordinal());
            else if(logoFirst)
                itemTypes.add(AdType.LOGO.ordinal());

            if(items != null && items.size() > 0)
                for(int i = 0; i < items.size(); i++)
                    itemTypes.add(AdType.NATIVE_AD.ordinal());
        }
        @Override
        public int getItemViewType(int position)
        {
            return itemTypes.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {

            return createHolder(parent, viewType);
        }

        /**
         * Any view type above the LOGO ordinal gets the native ad layout; everything else gets the
         * logo layout.
         */
        public BaseAdViewHolder createHolder(ViewGroup parent, int viewType)
        {

            return viewType > AdType.LOGO.ordinal() ? new NativeAdViewHolder(LayoutInflater.from(getContext()).inflate(itemLayoutRes, parent, false)) : new LogoViewHolder(LayoutInflater.from(getContext()).inflate(logoLayoutRes, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindHolder((BaseAdViewHolder)holder, position);
        }

        /**
         * Example: a 25-character title becomes its first 20 characters plus an ellipsis, 21 in
         * all.
         */
        private String truncateTitle(String text)
        {
            if(text != null && !text.equalsIgnoreCase("") && text.length() > 20)
                return text.subSequence(0, 20) + "\u2026";
            else return text;
        }
        /**
         * Cut to 25 characters with no ellipsis added.
         */
        private String truncateCtaText(String text)
        {
            if(text != null && !text.equalsIgnoreCase("") && text.length() > 25)
                return text.subSequence(0, 25).toString();
            else return text;
        }
        public void bindHolder(BaseAdViewHolder holder, int position)
        {
            holder.bind(position);
        }

        @Override
        public int getItemCount()
        {
            return itemTypes.size();
        }

        /**
         * Because fadeShown is shared, only the first item to finish loading after setAds fades
         * in; later items just appear.
         */
        private void animateFadeIn(View theItem)
        {
            if(!fadeShown) {
                fadeShown = true;
                ObjectAnimator.ofFloat(theItem, View.ALPHA, 0f, 1f).setDuration(fadeDuration).start();
            }
        }

        /**
         * Shows either a spinner or the logo image in the leading item.
         */
        class LogoViewHolder extends BaseAdViewHolder
        {
            ImageView logoImage;
            ProgressBar logoLoading;
            public LogoViewHolder(View itemView)
            {
                super(itemView);
                logoImage = itemView.findViewById(R.id.imgLogo);
                logoLoading = itemView.findViewById(R.id.pgLoading);
            }

            @Override
            public void bind(int position)
            {
                logoLoading.setVisibility(View.GONE);
                logoImage.setVisibility(View.VISIBLE);
                // The spinner is shown only while ads are not ready and the style is PROGRESS_BAR;
                // in every other case the logo image is shown.
                if(!adsReady && loadingStyle == LoadingStyle.PROGRESS_BAR) {
                    logoLoading.setVisibility(View.VISIBLE);
                    logoImage.setVisibility(View.GONE);
                }
                else
                {
                    logoLoading.setVisibility(View.GONE);
                    logoImage.setVisibility(View.VISIBLE);
                    logoImage.setImageResource(logoImageRes);
                }
            }
        }
        /**
         * Binds one ad: image size, texts, image loading, click registration and the ad's extra
         * view.
         */
        class NativeAdViewHolder extends BaseAdViewHolder
        {
            ImageView adImage;
            View registrationView;
            AutofitTextView buttonTitle;
            AutofitTextView titleView;
            AutofitTextView bodyText;
            RelativeLayout mustViewHolder;
            RelativeLayout adTextHolder;
            LinearLayout itemRoot;
            ProgressBar loadingBar;
            LinearLayout mustViewAdTextHolder;


            public NativeAdViewHolder(View itemView)
            {
                super(itemView);
                adImage = itemView.findViewById(R.id.imgNativeAd);

                // A registration id that is not in the layout falls back to the default
                // registration view id.
                registrationView = itemView.findViewById(registrationViewId);
                if(registrationView == null)
                    registrationView = itemView.findViewById(R.id.viewForRegistration);

                // On builds that are not release builds, a toast is shown when the registration
                // view is a ViewGroup.
                if(registrationView instanceof ViewGroup)
                    if(!DeviceInfo.isReleaseBuild(getContext()))
                        showMessage("Greska - u setup() f-ji ne moze biti registrovan view tipa ViewGroup, ili upisi 0 ili registruj neki drugi view");

                buttonTitle = itemView.findViewById(R.id.txtNativeAdButtonTitle);
                titleView = itemView.findViewById(R.id.txtNativeAdTitle);
                bodyText = itemView.findViewById(R.id.txtAdText);
                mustViewHolder = itemView.findViewById(R.id.rlMustViewHolder);
                adTextHolder = itemView.findViewById(R.id.rlAdTextHolder);
                itemRoot = itemView.findViewById(R.id.llNativeItemRoot);
                mustViewAdTextHolder = itemView.findViewById(R.id.llMustViewAdTextHolder);

                // Colours are set once when the holder is created and stay as holders are reused.
                buttonTitle.setTextColor(buttonTextColor);
                titleView.setTextColor(titleTextColor);
                bodyText.setTextColor(bodyTextColor);

                loadingBar = itemView.findViewById(R.id.pgLoading);
            }

            @Override
            public void bind(int position)
            {
                if(items != null) {
                    // With logoFirst, position 1 maps to ad 0, position 2 to ad 1 and so on;
                    // position 0 is the logo type and is bound by LogoViewHolder.
                    int adIndex = logoFirst && position > 0 ? position - 1 : position;
                    // An index larger than the list size falls back to 0.
                    adIndex = adIndex > items.size() ? 0 : adIndex;
                    if(items.size() != 0) {
                        // Prefer the size measured for this ad, else the size of the first loaded image
                        if (adWidths != null && adHeights != null && adWidths[adIndex] > 0 && adHeights[adIndex] > 0) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidths[adIndex], adHeights[adIndex]);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            adImage.setLayoutParams(params);
                            adImage.invalidate();
                        }
                        else if (fallbackHeight > 0 && fallbackWidth > 0){
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fallbackWidth, fallbackHeight);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            adImage.setLayoutParams(params);
                            adImage.invalidate();
                        }
                        if (items != null)
                        {
                            // cutText switches between the shortened and the full title and button
                            // texts.
                            if (cutText)
                            {
                                titleView.setText(truncateTitle(items.get(adIndex).getTitle()));
                                buttonTitle.setText(truncateCtaText(items.get(adIndex).getCtaText()));
                            }
                            else
                            {
                                titleView.setText(items.get(adIndex).getTitle());
                                buttonTitle.setText(items.get(adIndex).getCtaText());
                            }
                        }
                        // The item stays hidden behind the spinner until its image arrives;
                        // onLoadingComplete shows it.
                        itemRoot.setVisibility(View.INVISIBLE);
                        loadingBar.setVisibility(View.VISIBLE);
                        mustViewAdTextHolder.setVisibility(VISIBLE);

                        // The image URL comes from index adIndex - 1 when logoFirst is set,
                        // because imageUrls has no slot for the first ad entry.
                        ImageLoader.getInstance().displayImage(logoFirst ? imageUrls[adIndex - 1] : imageUrls[adIndex], adImage, displayOptions, new ImageLoadingListener() {

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Only a real bitmap reveals the item; a failed load leaves the
                                // spinner showing.
                                if (loadedImage != null && loadingBar != null && itemRoot != null) {
                                    loadingBar.setVisibility(View.INVISIBLE);
                                    itemRoot.setVisibility(View.VISIBLE);
                                    if (animateOnLoad)
                                        animateFadeIn(itemRoot);
                                }
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                if (loadingBar != null)
                                    loadingBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });


                        if (items != null) {
                            // The click handler is attached to the registration view found in this
                            // holder.
                            items.get(adIndex).attachClickHandler(activity, registrationView);
                            View mustView = items.get(adIndex).createView(getContext());
                            if(mustViewHolder != null) {
                                // Holders are reused, so the previous ad's extra view is removed
                                // before the new one is added.
                                if (mustViewHolder != null && mustViewHolder.getChildCount() > 0)
                                    mustViewHolder.removeAllViews();

                                if(mustView != null) {
                                    mustViewHolder.addView(mustView);
                                    mustViewAdTextHolder.setVisibility(VISIBLE);
                                } else {
                                    // With no extra view the text holder that contains it is
                                    // hidden.
                                    mustViewAdTextHolder.setVisibility(GONE);
                                }
                            }
                        }
                    }

                }

            }
        }
        /**
         * Common parent so the adapter can call bind(position) on either holder type.
         */
        class BaseAdViewHolder extends RecyclerView.ViewHolder
        {

            public BaseAdViewHolder(View itemView) {
                super(itemView);
            }
            /**
             * Does nothing here; each holder type fills its own item.
             */
            public void bind(int position)
            {
            }
        }
    }
}
