/*
 * Runs the start screen. On creation it loads assets, reads colours and privacy-policy settings
 * from the AppConfig singleton, wires the gallery and camera buttons, and sets up a native ad
 * pager. Each button first checks its runtime permission; when it is missing the request goes out
 * with code 102 (storage, gallery) or 103 (camera), and onRequestPermissionsResult or
 * onActivityResult launch the screen once it is granted. Ad callbacks inherited from CmsActivity
 * place banner and sticky views into layout containers, fill the pager from loaded native ads, and
 * clear or re-enable it around full-screen ads. Back press tries an exit ad first and finishes
 * when it closes or cannot be shown.
 */
package com.cyririx;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hdFunnyFaceChanger.R;
import com.melteVan.AdConfig;
import com.melteVan.CmsActivity;
import com.melteVan.ads.AdSet;
import com.cyririx.assets.AssetLoader;
import com.cyririx.storage.AppConfig;
import com.cyririx.storage.LoadingView;
import com.cyririx.customComponents.NativeAdsPager;

import java.util.ArrayList;

/**
 * Main home activity
 * Shows main options:
 * - gallery
 * - camera
 *
 */
public class HomeActivity extends CmsActivity implements View.OnClickListener {
    /**
     * Cleared in onStop and never set back to true in this class, so after the first stop it stays
     * false.
     */
    boolean isActive = true;
    /**
     * Static reference to the default display, reassigned on each onCreate; a reader before the
     * first onCreate sees null.
     */
    public static Display display;

    /**
     * Configured in onCreate, filled in onNativeLoaded, restarted in onResume, reset in onStop,
     * cleared while a full-screen ad is open and enabled again when it closes.
     */
    private NativeAdsPager nativeAdsPager;
    /**
     * Holds the banner view; shown when onBannerLoaded gets a view and hidden in
     * onBannerUnavailable.
     */
    private RelativeLayout adContainer;

    /**
     * Wraps the loading overlay, which stays up until onConfigLoaded dismisses it.
     */
    LoadingView loadingView;

    TextView privacyPolicyView;

    /**
     * Switches the system bars to low profile mode
     */
    public void setFullscreen() {
        // Low-profile mode exists only from API 14, so older devices keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or each lookup returns null.
        setContentView(R.layout.home_activity);

        loadingView = new LoadingView((RelativeLayout)findViewById(R.id.loadingContainerR));

        setFullscreen();

        findViewById(R.id.button_gallery).setOnClickListener(this);
        findViewById(R.id.button_camera).setOnClickListener(this);

        // Stored statically so other screens can read screen sizes without their own window
        // manager.
        display = getWindowManager().getDefaultDisplay();

        adContainer=findViewById(R.id.adsdkContent);

        nativeAdsPager = findViewById(R.id.recycleViewNative);

        AssetLoader assetLoader = new AssetLoader(getApplicationContext());

        try{
            // Any exception from asset loading is swallowed, so the home screen still opens when
            // assets fail to load.
            assetLoader.load();
        }catch (Exception e){}

        AppConfig appConfig = AppConfig.getInstance();
        // Default ad text colour, kept when the config key is missing or is not a valid colour.
        int textColor = Color.WHITE;

        if(appConfig.getValue("nativeADtextColor")!=null){
            try{
                // The config stores the colour without its leading hash, so one is prepended:
                // "FF0000" becomes "#FF0000", red. An invalid string throws and white stays.
                textColor = Color.parseColor("#"+appConfig.getValue("nativeADtextColor"));

            }catch (Exception e){}
        }

        // Both text colours passed here come from nativeADtextColor; the last colour is fixed to
        // white.
        nativeAdsPager.configureDefaultAds(0, NativeAdsPager.LoadingStyle.LOGO, R.drawable.logo, false, textColor, textColor, Color.WHITE);

        privacyPolicyView = findViewById(R.id.privacyPolicyTextView);

        // ORs the underline flag into the existing paint flags so other flags are kept and the
        // text reads as a link.
        privacyPolicyView.setPaintFlags(privacyPolicyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        String privacyPolicyStr = appConfig.getValue("privacyPolicyText");

        // A missing or empty configured text leaves the layout's default text in place.
        if(privacyPolicyStr!=null && privacyPolicyStr.length()>0){
            privacyPolicyView.setText(privacyPolicyStr);
        }

        int privacyTextColor = Color.WHITE;

        try{
            // There is no null check here: a missing value gives "#null", which fails to parse, so
            // the catch keeps white.
            privacyTextColor = Color.parseColor("#"+appConfig.getValue("privacyPolicyTextColor"));
        }catch (Exception e){}

        privacyPolicyView.setTextColor(privacyTextColor);

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than at creation, so a configuration that arrives
                // later is still used.
                String privacyPolicyUrl = AppConfig.getInstance().getValue("privacyPolicyUrl");

                if(privacyPolicyUrl!=null && privacyPolicyUrl.length()>0){
                    // Failures such as no app being able to open the link are swallowed, so a bad
                    // URL does nothing instead of crashing.
                    try{
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
                        startActivity(browserIntent);
                    }catch (Exception e){

                    }
                }
            }
        });
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {
        // Routes the two buttons registered in onCreate; any other view is ignored.
        switch (v.getId()) {
            case R.id.button_gallery:
                openGallery();
                break;

            case R.id.button_camera: {
                openCamera();
                break;
            }

            default:
                break;
        }
    }

    public void openGallery() {
        // Without write-storage permission the request goes out with code 102 and the launch waits
        // for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // ask permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102
            );
        } else {
            launchActivity(GalleryActivity.class);
        }
    }

    public void openCamera() {
        // Same gate for the camera, using request code 103.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // ask permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    103
            );
        } else {
            launchActivity(CameraActivity.class);
        }
    }

    /**
     * Handle permission request result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, leaves
        // the screen unchanged.
        if(grantResults.length>0){
            // Only the first entry is checked, since each request here asks for exactly one
            // permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted
                if(requestCode==102)
                    launchActivity(GalleryActivity.class);
                else if(requestCode==103)
                    launchActivity(CameraActivity.class);
            }
            else if(grantResults[0]== PackageManager.PERMISSION_DENIED) {
                if(requestCode==102) {
                    // After a denial, rationale is true when asking again is still allowed, so the
                    // dialog offers a new request; it is false once the user chose not to be asked
                    // again, so the other branch points to the app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //Show permission explanation dialog...
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(HomeActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        102
                                );
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();
                    } else {
                        //Show settings screen so user can manually enable permission for the app
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Opened for result with the same code 102 so onActivityResult can
                                // recheck the permission when the user returns.
                                startActivityForResult(intent, 102);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();
                    }
                }else if(requestCode==103){
                    // Same two-way handling as the storage branch, with code 103 and the camera
                    // texts.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this,
                            Manifest.permission.CAMERA)) {
                        //Show permission explanation dialog...
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_camera));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(HomeActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        103
                                );
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();
                    } else {
                        //Show settings screen so user can manually enable permission for the app
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_camera_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Code 103 lets onActivityResult recheck the camera permission on
                                // return.
                                startActivityForResult(intent, 103);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The settings result code is not used; the permission is checked again directly, and
        // nothing happens if it is still denied.
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                launchActivity(GalleryActivity.class);
                return;
            }
        }else if(requestCode == 103){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchActivity(CameraActivity.class);
                return;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs multidex support on this context right after the base context is attached,
        // before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Default launch activity
     */
    private void launchActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    @Override
    public void onResume(){
        // Restarts the pager before the superclass resume; the null check covers a layout without
        // the pager view.
        if(nativeAdsPager!=null)
            nativeAdsPager.restart();
        super.onResume();
    }

    @Override
    public void onBannerLoaded(String tag) {
        // Asks for the banner view named by cms_banner; a null view leaves the container as it
        // was.
        ViewGroup adView= AdConfig.getBannerView(this, getString(R.string.cms_banner));
        if(adView!=null) {
            // Old views are removed first so repeated loads never stack banners.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            adContainer.requestFocus();
        }
        super.onBannerLoaded(tag);
    }

    @Override
    public void onBannerUnavailable(String tag) {
        if(adContainer!=null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Set once back is pressed and an exit ad is requested; onAdClosed and later back presses use
     * it to finish instead of showing the ad again.
     */
    boolean exitPending = false;
    @Override
    public void onBackPressed() {
        // While any ad is showing, back only finishes if an exit was already requested; otherwise
        // the press is ignored.
        if(AdConfig.isAdShowing()){
            if(exitPending)
                finish();
        }else{
            exitPending = true;
            // If the exit ad cannot be shown the screen closes at once; if it is shown, closing
            // happens in onAdClosed.
            boolean adShown = AdConfig.showAd(this,getString(R.string.cms_app_exit));
            if(!adShown) {
                finish();
            }
        }
    }

    @Override
    public void onAdClosed(String tag)
    {
        if(nativeAdsPager!=null)
            nativeAdsPager.enable();
        // Only closing the exit ad finishes the screen; any other ad just re-enables the pager.
        if(tag.equalsIgnoreCase(getString(R.string.cms_app_exit))){
            if(exitPending){
                finish();
            }
        }
    }

    @Override
    public void onStop(){
        isActive = false;
        super.onStop();
        // The pager is reset after the superclass stop and restarted in onResume.
        if(nativeAdsPager!=null)
            nativeAdsPager.reset();
    }

    @Override
    public void onStickyLoaded(String tag)
    {
        // The incoming tag is replaced by the cms_stickeez name, so any sticky load is handled as
        // that one; errors from showing it are swallowed.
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

        // The sticky container may be absent from the layout, hence the null check; old views are
        // removed before the new one is added.
        if(adLayout!=null) {
            ViewGroup stickeezView = AdConfig.getStickyView(this, getString(R.string.cms_stickeez));
            if (stickeezView != null) {
                adLayout.removeAllViews();
                adLayout.addView(stickeezView);
            }
        }
    }

    @Override
    public void onConfigLoaded() {
        if(loadingView!=null)
            loadingView.dismiss();
    }

    @Override
    public void onAdOpened(String tag) {
        // Clears the pager while a full-screen ad is open; onAdClosed enables it again.
        if(nativeAdsPager!=null)
            nativeAdsPager.clear();
    }

    @Override
    public void onNativeLoaded(String tag) {
        //load native ads
        if (AppConfig.getInstance().getValue("nativeHome")!=null && AppConfig.getInstance().getValue("nativeHome").equals("YES")) {

            ArrayList<AdSet> nativeAds = AdConfig.getNativeAds(this, getString(R.string.cms_native));

            // The shared list in AppConfig is replaced rather than appended to, so repeated loads
            // do not duplicate entries.
            AppConfig.getInstance().nativeAds.clear();
            AppConfig.getInstance().nativeAds.addAll(nativeAds);

            if (AppConfig.getInstance().nativeAds.size() > 0) {
                // The pager gets a clone instead of the shared list itself, so later replacement
                // of the shared list does not touch the pager's list.
                if(nativeAdsPager!=null)
                    nativeAdsPager.setAds(this, (ArrayList<AdSet>) AppConfig.getInstance().nativeAds.clone());
            }
        }
    }
}
