/*
 * Shows a photo from the camera or gallery with a skin sticker layered over it, lets the user
 * cycle through skins, and hands a snapshot of the result to sharing. onCreate collects every
 * drawable whose name starts with "skin", seeds the skin index from AppConfig.stage and binds
 * views. The photo itself is decoded on the first window-focus change rather than in onCreate,
 * then placed with a matrix and overlaid with the current skin. Prev and next buttons wrap the
 * static skin index and may show a click ad. Leaving without saving deletes a camera photo, and
 * static flags shared across instances control that cleanup.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hdFunnyFaceChanger.R;
import com.melteVan.AdConfig;
import com.melteVan.ads.AdSet;
import com.cyririx.storage.AppConfig;
import com.cyririx.helpers.ImageRotator;
import com.cyririx.gesture.ImageTouchListener;
import com.cyririx.customComponents.NativeAdsScroller;
import com.cyririx.customComponents.StickerView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Displays downloaded/selfie photo from gallery/camera
 * Allows change of skin and selfie deletion
 * Photo sharing
 *
 *
 */
public class PhotoShowActivity extends ImageShareActivity implements View.OnClickListener {
    /**
     * Used to centre photos and to size gallery photos; its getWidth and getHeight are deprecated,
     * hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public Display display;

    /** Main image container */
    public RelativeLayout imageContainer;

    /** Photo view inside main image container */
    public ImageView photoView;
    /**
     * Holds the gallery photo after showGalleryPhoto, but loadSkin then reassigns it to the
     * decoded skin image, and onStop recycles whatever it holds at that point.
     */
    public Bitmap bitmap = null;

    /** Downloaded/selfie photo path */
    public String photoPath;
    /**
     * Gallery photo location, parsed from the "photoUri" extra on first focus and on each resume.
     */
    public Uri photoUri;

    /** Downloaded/selfie photo matrix */
    public static Matrix imageMatrix;

    /** Number of available skins and index of the current skin */
    static int skinCount;
    /**
     * Skin indices start at 1 and run up to skinCount, matching drawable names "skin1".."skinN".
     * The index is static and seeded from AppConfig, so the last skin carries over to the next
     * photo.
     */
    static int currentSkinIndex = 1;

    /** Photo skins - sticker and it's name identifiers */
    public ArrayList<Integer> skinIds;
    /**
     * Drawable field names matching the prefix, kept parallel to skinIds by index.
     */
    public ArrayList<String> skinNames;

    /** Skin selector container */
    public RelativeLayout skinSelector;

    /** Skin sticker shown over the photo */
    StickerView stickerView;

    /**
     * Cleared on each skin change; deleteCameraPhoto uses its own local File, not this field.
     */
    File cameraFile;

    /**
     * Static, reset to false on each resume and not set to true in this class.
     */
    public static boolean skinLoaded = false;
    /**
     * When true at a finishing onStop, photo deletion and bitmap recycling are skipped; onStop,
     * back press and each skin change reset it, so it covers at most one stop.
     */
    public static boolean cleanupSuppressed = false;

    /** Stickers - navigation arrows */
    private ImageView prevButton;
    /**
     * Both arrows share this activity as click listener and are told apart by view id.
     */
    private ImageView nextButton;

    /** Banner ad */
    private RelativeLayout adView;

    /** Intent used for activity launch */
    Intent intent;

    /** Source activity - gallery or camera */
    public String sourceActivity = null;
    /**
     * Last camera path that decoded successfully; showCameraPhoto falls back to it when no path
     * was given.
     */
    String lastPhotoPath;

    /**
     * Static flag, only reset to false here in onBackPressed.
     */
    public static boolean backPressed = false;

    /**
     * Self-reference set in onCreate.
     */
    public Activity activity;

    /**
     * Hidden when a finish screen is configured, since sharing then moves to ShareActivity.
     */
    LinearLayout shareLayout;

    NativeAdsScroller adsScroller;

    public ArrayList<AdSet> nativeAds;

    /**
     * Shows the done image and opens the finish screen only when hasFinishScreen is "YES".
     */
    ImageView doneButton;


    /**
     * Main routine - bind views
     */
    private void bindViews() {
        // Must run after setContentView; later code uses these views without null checks.
        photoView = findViewById(R.id.photographyImageView);
        imageContainer = findViewById(R.id.imageContentRelativeLayout);
        nextButton = findViewById(R.id.NextImageView);
        prevButton = findViewById(R.id.PrevImageView);
        skinSelector = findViewById(R.id.skinSelectorRelativeLayout);
        adView = findViewById(R.id.adView);
        shareLayout = findViewById(R.id.shareLayout);
        doneButton = findViewById(R.id.nextBtn);
        adsScroller = findViewById(R.id.nativeAdsScroller);
    }

    /**
     * Main activity
     *
     * Gets screen dimensions
     * Loads skin resources
     * Reads source activity
     * Binds views
     *
     * Registers actions
     * Sets up skin selection arrows listener
     * Sets up the done button when a finish screen is configured
     *
     * Loads native ads scroller
     *
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_show_activity);

        activity = this;

        // Clears the camera screen's static capturing flag once the photo screen opens.
        CameraActivity.capturing = false;

        display = getWindowManager().getDefaultDisplay();
        // Every drawable whose name starts with "skin" counts, including any "_locked" variants,
        // so skinCount is the number of such names rather than the highest index.
        loadSkinResources("skin");
        skinCount = skinIds.size();

        // Seeds the skin index from AppConfig.stage on each creation.
        currentSkinIndex = AppConfig.getInstance().stage;

        intent = getIntent();
        sourceActivity = intent.getStringExtra("activity");
        // A missing extra defaults to gallery, so the first focus change then reads the "photoUri"
        // extra.
        if (sourceActivity == null) {
            sourceActivity = "gallery";
        }

        bindViews();

        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        skinSelector.setVisibility(View.GONE);

        // Keeps the view empty until the photo is loaded on first focus.
        photoView.setImageBitmap(null);



        // Only the exact string "YES" enables the finish flow: the share row is hidden and the
        // done button opens ShareActivity.
        if(AppConfig.getInstance().getValue("hasFinishScreen")!=null && AppConfig.getInstance().getValue("hasFinishScreen").equals("YES")){
            shareLayout.setVisibility(View.GONE);
            // The done image is looked up by name at runtime rather than through a compiled
            // resource constant.
            doneButton.setImageResource(getResources().getIdentifier("done_btn","drawable",getPackageName()));
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The composed snapshot is handed over through the AppConfig singleton instead
                    // of as an intent extra.
                    AppConfig.getInstance().bitmap = getShareBitmap();
                    Intent it = new Intent(PhotoShowActivity.this,ShareActivity.class);
                    startActivity(it);
                }
            });


        }

        // Starts the native ad scroller; it is restarted in onResume, released in onStop,
        // destroyed while a full-screen ad is open and resumed when it closes.
        adsScroller.load(NativeAdsScroller.CacheMode.INTERNAL_STORAGE, NativeAdsScroller.AdLayoutType.HORIZONTAL,0,R.layout.native_ad_item_scroller,true,4000,-1,-1,-1);

    }

    /**
     * On window focus changed -
     * Loads downloaded and/or selfie photo from gallery and/or camera
     * Helper variable - firstFocus
     */
    @SuppressWarnings("deprecation")
    boolean firstFocus = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only on the first focus change, since each later change would otherwise reload the
        // photo and replace its matrix.
        if (firstFocus) {
            // Never null here, because onCreate defaults it to "gallery".
            if (sourceActivity.equals("camera")) {
                photoPath = intent.getStringExtra("photoPath");
                showCameraPhoto();
                skinSelector.setVisibility(View.VISIBLE);
            } else {
                photoUri = Uri.parse(intent.getExtras().getString("photoUri"));
                showGalleryPhoto();

                skinSelector.setVisibility(View.VISIBLE);
            }
            firstFocus = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Loads camera-selfie photo
     *
     */
    private void showCameraPhoto() {
        // Falls back to the last decoded path when the intent carries none.
        if (photoPath == null) {
            photoPath = lastPhotoPath;
        }

        //Load bitmap
        Bitmap bitmap = loadBitmap(photoPath);

        // A path that cannot be decoded closes the screen.
        if (bitmap == null) {
            finish();
        } else {
            lastPhotoPath = photoPath;

            photoView.setScaleType(ImageView.ScaleType.MATRIX);
            photoView.setImageBitmap(bitmap);
            imageMatrix = new Matrix();

            // Photos larger than the display in either dimension keep the identity matrix and sit
            // at the top-left; smaller ones are centred with integer halves. A 600x800 photo on a
            // 1080x1920 display gets an offset of (240, 560).
            if (bitmap.getWidth() > display.getWidth() || bitmap.getHeight() > display.getHeight()) {

            } else {
                imageMatrix.postTranslate((display.getWidth() - bitmap.getWidth()) / 2,
                        (display.getHeight() - bitmap.getHeight()) / 2);
            }

            photoView.setImageMatrix(imageMatrix);
            photoView.setOnTouchListener(new ImageTouchListener());
            photoView.requestFocus();

            loadSkin(currentSkinIndex);
        }
    }

    /**
     * Loads gallery photo
     *
     */
    private void showGalleryPhoto() {
        // Gallery photos are scaled to fit the display first, so the centring offset below is
        // never meaningfully negative.
        bitmap = loadScaledBitmap(photoUri);
        photoView.setScaleType(ImageView.ScaleType.MATRIX);
        photoView.setImageBitmap(bitmap);
        imageMatrix = new Matrix();

        // A photo scaled to 1080x1440 on a 1080x1920 display is shifted by (0, 240).
        imageMatrix.postTranslate((display.getWidth() - bitmap.getWidth()) / 2,
                (display.getHeight() - bitmap.getHeight()) / 2);
        photoView.setImageMatrix(imageMatrix);
        photoView.setOnTouchListener(new ImageTouchListener());

        loadSkin(currentSkinIndex);
    }

    /**
     * Load skin - depending on the index
     *
     * @param skinIndex index of the skin drawable
     */
    private void loadSkin(int skinIndex) {
        // Removes the previous sticker so skins never stack over the photo.
        imageContainer.removeView(stickerView);
        // A recycled bitmap is dropped before the field is reused for the skin.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = null;
        }

        // Load drawable skin
        int resourceId = getResources().getIdentifier("skin" + String.valueOf(skinIndex), "drawable",
                getPackageName());

        // When no "skinN" drawable exists, the locked variant is tried; index 3 looks up "skin3"
        // and then "skin3_locked".
        if (resourceId == 0)
            resourceId = getResources().getIdentifier("skin" + String.valueOf(skinIndex) + "_locked", "drawable",
                    getPackageName());

        // Decodes into the shared bitmap field, replacing any gallery photo reference with the
        // skin image.
        bitmap = BitmapFactory.decodeResource(getResources(), resourceId);

        stickerView = new StickerView(getApplicationContext(), bitmap);
        RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        stickerView.setLayoutParams(stickerParams);

        // Added last, so the sticker is drawn above the photo inside the container.
        imageContainer.addView(stickerView);
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {
        // Both arrows clear the one-shot cleanup suppression and the cameraFile field before
        // changing skin.
        switch (v.getId()) {
            case R.id.PrevImageView:
                if (cleanupSuppressed) {
                    cleanupSuppressed = false;
                }
                cameraFile = null;
                previousSkin();
                break;
            case R.id.NextImageView:
                if (cleanupSuppressed) {
                    cleanupSuppressed = false;
                }
                cameraFile = null;
                nextSkin();
                break;
        }
    }

    /**
     * Decrements current skin index Loads new skin
     */
    private void previousSkin() {
        // The index wraps from 1 back to skinCount. An index below 1 does nothing at all.
        if (currentSkinIndex >= 1) {
            // With 5 skins, index 1 wraps to 5; any other index steps down by one.
            if (currentSkinIndex == 1) {
                currentSkinIndex = skinCount;
            } else {
                currentSkinIndex--;
            }

            loadSkin(currentSkinIndex);

            // A click ad is shown only when one is ready for cms_click; whether it actually shows
            // is ignored.
            if(AdConfig.hasAd(this,getString(R.string.cms_click))){
                AdConfig.showAd(this,getString(R.string.cms_click));
            }
        }
    }

    /**
     * Increments current skin index Loads new skin
     */
    private void nextSkin() {
        // The index wraps from skinCount back to 1. An index above skinCount is ignored.
        if (currentSkinIndex <= skinCount) {
            // With 5 skins, index 5 wraps to 1; any lower index steps up by one.
            if(currentSkinIndex ==skinCount) {
                currentSkinIndex =1;

            } else {
                currentSkinIndex++;
            }

            loadSkin(currentSkinIndex);

            if(AdConfig.hasAd(this,getString(R.string.cms_click))){
                AdConfig.showAd(this,getString(R.string.cms_click));
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected Bitmap getShareBitmap() {
        // Captures the container with both photo and sticker; the returned bitmap belongs to the
        // view's cache, which onResume turns off again.
        imageContainer.setDrawingCacheEnabled(true);
        return imageContainer.getDrawingCache();
    }

    // =========================================================================
    // L O A D I N G P H O T O
    // =========================================================================

    /**
     * Loads photo from local storage file
     * Returns - Bitmap
     *
     */
    public Bitmap loadBitmap(String path) {
        // Stays null when the file cannot be decoded; a null path throws inside the try and is
        // logged, so callers must check for null.
        Bitmap bitmap = null;

        try {
            File imageFile = new File(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Requests full 32-bit colour so the photo keeps its quality.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        } catch (Exception e) {
            Log.e("loadPhotoFromFile", "Error while loading photo..." + e.toString());
        }

        return bitmap;
    }

    /**
     * Loads scaled photo from gallery file
     *
     */
    private Bitmap loadScaledBitmap(Uri uri) {
        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inJustDecodeBounds = false;

        // Reads the URI's path part as a file path, so only file-style URIs decode here.
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        // Passes the decoded bitmap and its file path to ImageRotator.rotate, whose result
        // replaces it.
        bitmap = ImageRotator.rotate(uri.getPath(), bitmap);

        // Uses the smaller ratio so the whole photo fits: a 4000x3000 photo on a 1080x1920 display
        // gives min(0.27, 0.64) = 0.27, about 1080x810. Smaller photos get a scale above 1 and are
        // enlarged.
        float scale = Math.min(((float) screenWidth / bitmap.getWidth()), ((float) screenHeight / bitmap.getHeight()));
        bitmap = scaleBitmap(bitmap, scale);

        return bitmap;
    }

    /**
     * Scales bitmap by the given factor
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The filter flag smooths the scaled pixels; createBitmap can return its input unchanged,
        // which the identity check below tells apart.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
        if (bitmap != scaledBitmap) {
            return scaledBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Deletes the camera photo from local storage
     *
     * Only when the source activity is camera
     *
     */
    public void deleteCameraPhoto() {
        // Deletes only camera photos with a known path that still exists, and only while write
        // permission is held; otherwise the file stays on disk.
        if (sourceActivity.equals("camera") && photoPath != null) {
            File cameraFile;
            cameraFile = new File(photoPath);
            if (cameraFile.exists()) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // The media store row is removed before the file itself.
                    deleteFromMediaStore(cameraFile);
                    cameraFile.delete();
                }

            }
        }
    }

    /**
     * Delete photo from media store
     */
    public void deleteFromMediaStore(File file) {
        String canonicalPath;

        try {
            // The canonical path resolves links; if that fails the absolute path is used for the
            // query.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        Uri uri;

        // The general files table exists from API 11; older versions query the images table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            uri = MediaStore.Files.getContentUri("external");
        } else {
            uri = MediaStore.Images.Media.getContentUri("external");
        }

        // Deletes rows whose data column equals the path and returns the number of rows removed.
        final int result = getContentResolver().delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[] { canonicalPath });
        if (result==0) {
            Toast.makeText(this, "Photo deleted!", Toast.LENGTH_SHORT).show();

            final String absolutePath = file.getAbsolutePath();
            // When the absolute path differs from the canonical one, a second delete targets rows
            // stored under the absolute form.
            if (!absolutePath.equals(canonicalPath)) {
                getContentResolver().delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{absolutePath});
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes the captured photo
     */
    public void discardPhoto() {
        // Used by back press to drop an unsaved camera photo.
        deleteCameraPhoto();
    }

    /**
     * Callback on app being hidden
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Released on every stop, not only when finishing; onResume restarts it.
        adsScroller.release();

        // Cleanup runs only when the activity is finishing, not when another screen such as
        // ShareActivity covers it.
        if (isFinishing()) {
            if (!cleanupSuppressed) {
                // An unsaved camera photo is deleted; saved ones are kept.
                if (!photoSaved) {
                    deleteCameraPhoto();
                }

                // Recycles whatever the field holds, which after loadSkin is the skin image.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                Log.d("ON STOP", "Cleaning...");
            }
        }

        // Reset on every stop, so suppression never outlasts a single stop.
        cleanupSuppressed = false;
    }

    /**
     * Default onResume method. Reads intent info and selected photo path
     */
    @Override
    public void onResume() {


        // Restarted before the superclass resume, matching the release in onStop.
        if(adsScroller!=null)
            adsScroller.restart();

        super.onResume();
        // Re-reads the intent on each resume, so both photo sources are checked again.
        intent = getIntent();

        photoPath = intent.getStringExtra("photoPath");
        try {
            // A missing extra makes this throw, and the catch keeps any photoUri set earlier.
            photoUri = Uri.parse(intent.getExtras().getString("photoUri"));

        } catch (Exception e) {

        }

        // With neither a path nor a URI there is nothing to show, so the screen closes.
        if (photoPath == null && photoUri == null) {
            finish();
        } else {
            // Turns the drawing cache off so a later getShareBitmap builds a fresh snapshot.
            imageContainer.setDrawingCacheEnabled(false);

            // Reloads the current skin, so the sticker is rebuilt after returning from another
            // screen.
            loadSkin(currentSkinIndex);

            skinLoaded = false;
        }
    }

    // ====================================================================
    // A D S
    // ====================================================================

    @Override
    public void onBackPressed() {
        // Back resets both static flags, discards an unsaved camera photo and finishes at once,
        // with no exit ad on this screen.
        backPressed = false;
        cleanupSuppressed = false;
        if (!photoSaved) {
            discardPhoto();
        }
        finish();
    }

    @Override
    public void onAdClosed(String tag) {

        // Resumes the scroller that onAdOpened destroyed while the full-screen ad was up.
        if(adsScroller!=null)
            adsScroller.resume();
    }

    @Override
    public void onAdOpened(String tag) {
        if(adsScroller!=null)
            adsScroller.destroy();
    }

    // =========================================================================
    // S T I C K E R S - H E L P E R F U N C T I O N S
    // =========================================================================

    /**
     * Loads skin resources
     *
     * @param prefix drawable name prefix
     */
    public void loadSkinResources(String prefix) {
        // Reflects over the generated R.drawable class; Java does not fix the order of getFields,
        // so the list order is not guaranteed.
        Field[] fields = R.drawable.class.getFields();

        skinIds = new ArrayList<Integer>();
        skinNames = new ArrayList<String>();

        for (Field f : fields) {
            if (f.getName().startsWith(prefix)) {
                // The id is looked up again by name rather than read from the field.
                int id = getResources().getIdentifier(f.getName(), "drawable", getPackageName());
                skinNames.add(f.getName());
                skinIds.add(id);
            }
        }
    }

    @Override
    public void onStickyLoaded(String tag)
    {
        // The incoming tag is replaced by the cms_stickeez name; errors from showing the sticky ad
        // are swallowed.
        super.onStickyLoaded(getString(R.string.cms_stickeez));
        try {
            AdConfig.showSticky(this, getString(R.string.cms_stickeez));
        }catch (Exception e){}
    }

    @Override
    public void onStickyViewReady(String tag)
    {
        super.onStickyViewReady(tag);
        RelativeLayout adLayout = findViewById(R.id.stickyR);

        // The sticky container may be absent from the layout; old views are removed before the new
        // one is added.
        if(adLayout!=null){
            ViewGroup stickeezView = AdConfig.getStickyView(this,getString(R.string.cms_stickeez));
            if(stickeezView!=null) {
                adLayout.removeAllViews();
                adLayout.addView(stickeezView);
            }
        }
    }

    @Override
    public void onNativeLoaded(String tag) {

        // Requires nativeGallery to be exactly "YES" and the tag to match cms_native, ignoring
        // case.
        if (AppConfig.getInstance().getValue("nativeGallery")!=null && AppConfig.getInstance().getValue("nativeGallery").equals("YES")) {
            //load native ads
            if(tag.equalsIgnoreCase(getString(R.string.cms_native))) {
                nativeAds = AdConfig.getNativeAds(this, tag);

                // A null or empty list leaves the scroller as it was; otherwise it receives a
                // clone of the list.
                if(nativeAds!=null && nativeAds.size()>0) {
                    if (adsScroller != null)
                        adsScroller.setAds(this, (ArrayList<AdSet>) nativeAds.clone());

                }

            }
        }
    }


}
