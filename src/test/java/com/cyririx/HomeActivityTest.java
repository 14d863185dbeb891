/*
 * Robolectric tests of the home screen. One waits for the loading overlay to clear and then opens
 * the privacy link. One walks the gallery and camera buttons through asking for a permission,
 * being granted it, being denied it for good with a detour to settings, and already having it. One
 * checks that NativeAdsPager counts its logo page and requests each ad image over the local server
 * once. A fresh HomeActivity comes from the launcher intent each time.
 */
package com.cyririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.cyririx.customComponents.NativeAdsPager;
import com.hdFunnyFaceChanger.R;
import com.melteVan.ads.AdSet;
import com.melteVan.ads.StringPair;
import com.melteVan.server.CmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The launcher intent must resolve to HomeActivity. setup() takes the activity through create,
     * start and resume.
     */
    private HomeActivity startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    @Test
    public void homeHidesLoadingOverlayOnConfigAndOpensPrivacyLinkFromSettings() throws Exception {
        HomeActivity home = startFromLauncher();
        View overlay = home.findViewById(R.id.loadingContainerR);

        // The ad config loads on a thread of its own; the overlay's own 5 s timer cannot end it
        // here, as the paused clock does not get that far.
        MainLooper.await(() -> overlay.getVisibility() == View.GONE);

        home.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/privacy.html", browser.getDataString());
    }

    @Test
    public void galleryAndCameraButtonsGoThroughTheirPermission() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // These four arrays are read by the same index, so their entries must stay in matching
        // order.
        int[] buttons = {R.id.button_gallery, R.id.button_camera};
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int[] requestCodes = {102, 103};
        Class<?>[] screens = {GalleryActivity.class, CameraActivity.class};

        for (int i = 0; i < buttons.length; i++) {
            // Denied before launch, so the first click has to ask for the permission.
            app.denyPermissions(permissions[i]);
            HomeActivity home = startFromLauncher();
            ShadowActivity shadow = shadowOf(home);

            // Without the permission the button asks for it and opens nothing yet.
            home.findViewById(buttons[i]).performClick();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(requestCodes[i], request.requestCode);
            assertArrayEquals(new String[]{permissions[i]}, request.requestedPermissions);
            // Robolectric records the permission request as a started activity. After it, nothing
            // else must have started.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
            assertNull(shadow.getNextStartedActivity());

            // Granted: the screen opens.
            home.onRequestPermissionsResult(requestCodes[i], request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());

            // Denied for good: the dialog leads to the app's settings, and coming back with the
            // permission given there opens the screen.
            home.onRequestPermissionsResult(requestCodes[i], request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the dialog's button posted, so the settings intent has started before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent settings = shadow.getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            app.grantPermissions(permissions[i]);
            // RESULT_CANCELED is what coming back from settings gives, so the screen must open
            // because the permission is now granted, whatever the result code.
            shadow.receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());

            // With the permission the button opens the screen at once.
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** With the logo first the pager takes the ads after it; it asks for each image once. */
    @Test
    public void nativeAdsPagerTakesAdsAfterItsLogoAndWalksItsImagesOnce() throws Exception {
        CmsServer.start();
        try {
            HomeActivity home = startFromLauncher();
            NativeAdsPager pager = new NativeAdsPager(home);
            // The LOGO style puts a logo page in front of the ads.
            pager.configureDefaultAds(0, NativeAdsPager.LoadingStyle.LOGO, R.drawable.logo, true, 0, 0, 0);
            pager.setAds(home, ads("missing0.png", "missing1.png", "missing2.png"));
            // 3 ads plus the logo page give 4 items.
            assertEquals(4, pager.getAdapter().getItemCount());
            // None loads; the first ad has no image of its own with the logo first.
            MainLooper.await(() -> images("missing").size() >= 2);
            // Keeps the main looper running for about a second, so any late extra request would
            // show in the list below.
            idle();
            // Only missing1 and missing2 are asked for. The first ad's image is not requested
            // while the logo comes first.
            assertEquals(Arrays.asList("GET /images/missing1.png", "GET /images/missing2.png"), images("missing"));

            // Set again without a reset, after the first image has sized the pager.
            pager = new NativeAdsPager(home);
            // A second pager, with caching off. Its ads are set twice without a reset.
            pager.configureAds(NativeAdsPager.CacheMode.DISABLE, NativeAdsPager.CreativeType.HORIZONTAL, R.layout.native_ad_item,
                    NativeAdsPager.Orientation.HORIZONTAL, 0, NativeAdsPager.LoadingStyle.PROGRESS_BAR, 0, false, false, false, 4, 0.1f, 0.1f, false, 0, 0, 0);
            pager.setAds(home, ads("house_splashH.png?pager", "paid_splashH.png?pager"));
            MainLooper.await(() -> images("?pager").size() >= 1);
            idle();
            pager.setAds(home, ads("house_splashH.png?pager", "paid_splashH.png?pager"));
            MainLooper.await(() -> images("paid_splashH.png?pager").size() >= 1);
            idle();
            List<String> walked = images("?pager");
            idle();
            // A second idle must add no request, so each image was asked for once and not over and
            // over.
            assertEquals(walked, images("?pager"));
        } finally {
            CmsServer.stop();
        }
    }

    /**
     * Each AdSet holds one pair whose second value is an image URL on the local test server, filed
     * under splashH.
     */
    private static ArrayList<AdSet> ads(String... images) {
        ArrayList<AdSet> ads = new ArrayList<>();
        for (String image : images) {
            AdSet ad = new AdSet();
            ad.addAd(new StringPair("", "http://127.0.0.1:18765/images/" + image), "splashH");
            ads.add(ad);
        }
        return ads;
    }

    private static void idle() throws InterruptedException {
        // 40 rounds of running the main looper, then sleeping 25 ms, about 1 s in all. This lets
        // background loads post their results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Keeps the server's recorded requests that contain the given text. "?pager" matches both
     * pager images, and "missing" matches the first set.
     */
    private static List<String> images(String name) {
        List<String> requests = new ArrayList<>();
        for (String request : CmsServer.requests())
            if (request.contains(name))
                requests.add(request);
        return requests;
    }
}
