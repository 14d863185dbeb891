/*
 * Starts the app's screens against the local CmsServer and checks the ads that AdConfig places on
 * them: home's banner, sticky and native content, the exit interstitial on back, the share
 * screen's one-time interstitial and the click ad on a skin change. setUp clears AdConfig's static
 * flags and placements map by reflection, then starts the server, which tearDown stops. home
 * launches HomeActivity and waits for AdConfig.initialized. startedAd and close then take each
 * interstitial from its start to its close.
 */
package com.melteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cyririx.MainLooper.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.cyririx.HomeActivity;
import com.cyririx.PhotoShowActivity;
import com.cyririx.ShareActivity;
import com.cyririx.storage.AppConfig;
import com.hdFunnyFaceChanger.R;
import com.melteVan.ads.AdManager;
import com.melteVan.server.CmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

/** The ad library joined to the screens: placements from the CMS config, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    /**
     * Reads AdConfig's private static map from placement name, such as "cms_app_exit", to its
     * AdManager; the cast is unchecked.
     */
    private static HashMap<String, AdManager> placements() throws Exception {
        Field placements = AdConfig.class.getDeclaredField("placements");
        placements.setAccessible(true);
        return (HashMap<String, AdManager>) placements.get(null);
    }

    @Before
    public void setUp() throws Exception {
        // A new process for each test: the ad config lives in static fields.
        for (String flag : new String[]{"initialized", "loading", "adShowing"}) {
            Field field = AdConfig.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        // With the map empty, the next home() makes AdConfig build its placements again.
        placements().clear();
        Application app = RuntimeEnvironment.getApplication();
        CmsServer.start();
    }

    @After
    public void tearDown() {
        CmsServer.stop();
    }

    private static ActivityController<HomeActivity> home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent is the one the launcher would send, and it is given to
        // HomeActivity here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        // await idles the main looper and sleeps 25 ms for up to 200 rounds, about five seconds,
        // then asserts the condition.
        await(() -> AdConfig.initialized);
        return home;
    }

    private static void assertGetsBannerNativeAndSticky(final HomeActivity home) throws Exception {
        // Each wait is separate: the adsdkContent and stickyR containers must each gain a child,
        // and AppConfig must hold at least one native ad.
        await(() -> ((ViewGroup) home.findViewById(R.id.adsdkContent)).getChildCount() > 0);
        await(() -> ((ViewGroup) home.findViewById(R.id.stickyR)).getChildCount() > 0);
        await(() -> AppConfig.getInstance().nativeAds.size() > 0);
    }

    private static Activity startedAd() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the intent in place while polling; getNextStartedActivity then removes it,
        // so later checks see only newer starts.
        await(() -> app.peekNextStartedActivity() != null);
        Intent started = app.getNextStartedActivity();
        assertEquals(CMSInterstitialActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CMSInterstitialActivity.class, started).setup().get();
    }

    /** The interstitial's close button. */
    private static void close(Activity ad) {
        // Child 0 of the content frame is the interstitial page, and its second child is clicked
        // as the close button.
        ViewGroup page = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(1).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void screensGetTheirAdsFromTheServerConfigAndFromTheBundledOne() throws Exception {
        // The request count is taken first, so only requests made after it are searched through
        // subList.
        int served = CmsServer.requests().size();
        assertGetsBannerNativeAndSticky(home().get());
        assertTrue(CmsServer.requests().subList(served, CmsServer.requests().size()).contains("POST /getOptions"));

        // Rerunning setUp clears AdConfig state and starts the server again; with fetchFromServer
        // false, no new POST /getOptions may appear, yet the screens still get their ads.
        setUp();
        AdConfig.fetchFromServer = false;
        served = CmsServer.requests().size();
        assertGetsBannerNativeAndSticky(home().get());
        assertFalse(CmsServer.requests().subList(served, CmsServer.requests().size()).contains("POST /getOptions"));
    }

    @Test
    public void backOnHomeShowsTheExitAdThenFinishes() throws Exception {
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        // The own interstitial (provider 31, the heaviest) is picked once its creative is in.
        await(() -> placements().get("cms_app_exit").getProviders().get("31").isTypeReady(2));

        home.onBackPressed();
        Activity exitAd = startedAd();
        // Pausing home stands in for the interstitial covering it; the ad counts as showing and
        // home is not yet finishing.
        controller.pause();
        assertTrue(AdConfig.isAdShowing());
        assertFalse(home.isFinishing());

        close(exitAd);
        controller.resume();
        // Only after the ad closes and home resumes does home finish, with the showing flag back
        // to false.
        await(() -> home.isFinishing());
        assertFalse(AdConfig.isAdShowing());
    }

    @Test
    public void shareScreenShowsItsInterstitialOnFirstFocusOnly() throws Exception {
        home();
        await(() -> placements().get("cms_save_or_share").getProviders().get("31").isTypeReady(2));
        // ShareActivity is given a 40 by 40 bitmap in AppConfig to preview.
        AppConfig.getInstance().bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class).setup();
        share.windowFocusChanged(true);
        close(startedAd());
        // Losing and regaining focus after the first ad, then idling, must start nothing, so the
        // next started activity is null.
        share.windowFocusChanged(false).windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void skinChangeShowsTheClickAd() throws Exception {
        home();
        await(() -> placements().get("cms_click").getProviders().get("31").isTypeReady(2));
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file path goes in as "photoUri", as a gallery pick passes it.
        Intent picked = new Intent(app, PhotoShowActivity.class).putExtra("activity", "gallery").putExtra("photoUri", photo.getPath());
        PhotoShowActivity photoShow = Robolectric.buildActivity(PhotoShowActivity.class, picked).setup().windowFocusChanged(true).get();

        photoShow.findViewById(R.id.NextImageView).performClick();
        close(startedAd());
    }
}
