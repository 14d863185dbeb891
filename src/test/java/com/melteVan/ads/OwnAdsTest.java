package com.melteVan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cyririx.MainLooper.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melteVan.CMSInterstitialActivity;
import com.melteVan.customComponents.BannerView;
import com.melteVan.customComponents.StickyView;
import com.melteVan.network.AdListParser;
import com.melteVan.network.ClickTrackingParser;
import com.melteVan.server.CmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The own-ads providers serve the server's ad list: they download the creatives and serve a
 * banner, an interstitial, a sticky view and native ads; a click opens the ad's link, is recorded
 * and calls the ad's tracking pixel on the server. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest {

    /**
     * The server's link prefix. A click must open this, the ad id and a query.
     */
    private static final String PROMO = "http://127.0.0.1:18765/promo/";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        CmsServer.stop();
    }

    /**
     * A click must start a browser intent for the ad's link, record the ad id in preferences and
     * request the tracking pixel for that id.
     */
    private void assertClickOpensAndIsTracked(View clicked, Activity from, String adId) throws Exception {
        clicked.performClick();
        Intent browser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(PROMO + adId + "?"));
        assertTrue(activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE)
                .getString("com.cms.kovacnica.alladdclick", "").contains(adId));
        // The pixel request may reach the server later, so it is awaited.
        await(() -> CmsServer.requests().contains("GET /images/pixel.png?ad=" + adId));
    }

    private static <T extends CmsAdManager> T provider(T provider, String id, ArrayList<PromoLink> items) {
        provider.setProviderReadyId(id);
        provider.setItems(items);
        return provider;
    }

    @Test
    public void ownProvidersServeBannerInterstitialStickyAndNative() throws Exception {
        CmsServer.start();
        AdListParser adList = new AdListParser(activity);
        adList.requestAds();
        // Each provider gets one pool of the server's list: A cross-promotion, B in-house, C paid.
        final CmsAdManager a = provider(new DefaultAdProviderA(activity), "31", adList.getCrossPromotionAds());
        final CmsAdManager b = provider(new DefaultAdProviderB(activity), "35", adList.getInHouseAds());
        final CmsAdManager c = provider(new DefaultAdProviderC(activity), "29", adList.getPaidAds());

        // banner: the cross-promotion ad's icon
        a.loadAdType(activity, 1);
        await(() -> a.isTypeReady(1));
        BannerView banner = (BannerView) a.getBannerView(activity, "cms_banner");
        // The icon is stored in the files dir, named after the ad id.
        assertTrue(new File(activity.getFilesDir(), "cp1icon0.png").isFile());
        ImageView bannerImage = (ImageView) banner.getChildAt(0);
        // 96 wide: the icon as the server serves it.
        assertEquals(96, ((BitmapDrawable) bannerImage.getDrawable()).getBitmap().getWidth());
        assertClickOpensAndIsTracked(bannerImage, activity, "cp1");

        // interstitial: the in-house ad's portrait splash in CMSInterstitialActivity
        b.loadAdType(activity, 2);
        await(() -> b.isTypeReady(2));
        b.showAd(activity, "cms_click");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(CMSInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        CMSInterstitialActivity interstitial = Robolectric.buildActivity(CMSInterstitialActivity.class, shown).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0);
        ImageView splash = (ImageView) page.getChildAt(0);
        // The splash is the page's first child, 320 wide for the portrait one.
        assertEquals(320, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());
        assertClickOpensAndIsTracked(splash, interstitial, "ih1");
        // A click on the splash also finishes the interstitial.
        assertTrue(interstitial.isFinishing());

        // sticky: the paid ad's gif, closed by its button
        c.loadAdType(activity, 5);
        await(() -> c.isTypeReady(5));
        // The sticky view is prepared for its placement before it is taken.
        c.onPrepare(activity, "cms_stickeez");
        StickyView sticky = (StickyView) c.getNativeView(activity, "cms_stickeez");
        // The sticky needs a parent for its close button to remove it from.
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(sticky);
        assertEquals(120, ((BitmapDrawable) ((ImageView) sticky.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        ((Button) sticky.getChildAt(1)).performClick();
        assertNull(sticky.getParent());

        // native: the paid ad, whose click is tracked like the others
        c.loadAdType(activity, 4);
        await(() -> c.isTypeReady(4));
        ArrayList<AdSet> natives = c.getNativeAds(activity, "cms_native");
        assertEquals(1, natives.size());
        View nativeView = new View(activity);
        // A native ad attaches its click handling to any view it is given.
        natives.get(0).attachClickHandler(activity, nativeView);
        assertClickOpensAndIsTracked(nativeView, activity, "pd1");
        // a clicked ad is served no more
        assertTrue(c.getNativeAds(activity, "cms_native").isEmpty());
    }

    private static PromoLink ad(String id, String countries, Integer... types) {
        PromoLink ad = new PromoLink();
        ad.setAdId(id);
        ad.setLocation(countries);
        for (int type : types) ad.addAdType(type);
        return ad;
    }

    private static ArrayList<String> ids(ArrayList<? extends AdSet> ads) {
        ArrayList<String> ids = new ArrayList<>();
        for (AdSet ad : ads) ids.add(ad.getAdId());
        return ids;
    }

    /** Ads are kept for their countries or "WW"; without a saved country only "WW" ads stay. */
    @Test
    public void countryFilterKeepsWorldwideAndTheSavedCountry() {
        CmsAdManager provider = new DefaultAdProviderA(activity);
        ArrayList<PromoLink> items = new ArrayList<>(Arrays.asList(ad("ww", "WW", 4), ad("us", "US,DE", 4), ad("fr", "FR", 4), ad("none", null, 4)));
        // setItems filters what it is given, so each call gets a fresh copy of the full list. With
        // no saved country only "ww" stays, and the ad without countries is always dropped.
        provider.setItems(new ArrayList<>(items));
        assertEquals(Arrays.asList("ww"), ids(provider.items));

        activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE).edit()
                .putString("com.cms.kovacnica.country", "DE").commit();
        provider.setItems(new ArrayList<>(items));
        // "us" stays through DE in its list; "fr" and the ad without countries stay out.
        assertEquals(Arrays.asList("ww", "us"), ids(provider.items));
    }

    /** Each type walks the pool in turn, only over the ads of its type, and gives -1 when none. */
    @Test
    public void nextIndexRotatesOverTheAdsOfEachType() {
        CmsAdManager provider = new DefaultAdProviderA(activity);
        provider.setItems(new ArrayList<>(Arrays.asList(ad("a", "WW", 1), ad("b", "WW", 2), ad("c", "WW", 1, 2))));
        // Type 1 ads sit at 0 and 2, so the walk goes 0, 2 and back to 0.
        assertEquals(Arrays.asList(0, 2, 0, 2), Arrays.asList(provider.nextIndex(1), provider.nextIndex(1), provider.nextIndex(1), provider.nextIndex(1)));
        // Type 2 ads sit at 1 and 2, walked from their own position.
        assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(provider.nextIndex(2), provider.nextIndex(2), provider.nextIndex(2)));
        // No ad has type 5.
        assertEquals(-1, provider.nextIndex(5));
    }

    /** An ad whose click is recorded leaves the pool of every provider. */
    @Test
    public void clickedAdsAreRemoved() {
        CmsAdManager provider = new DefaultAdProviderC(activity);
        provider.setItems(new ArrayList<>(Arrays.asList(ad("a", "WW", 4), ad("b", "WW", 4), ad("c", "WW", 4))));
        // Recorded through ClickTrackingParser, not the provider, and still "b" leaves the
        // provider's pool.
        new ClickTrackingParser(activity).recordClickAndShow("b", "native", "", "");
        assertEquals(Arrays.asList("a", "c"), ids(provider.getNativeAds(activity, "cms_native")));
    }

    /** When every ad of the type fails to load (here none has an image), the load gives up and reports it. */
    @Test
    public void loadOfOnlyFailingAdsEnds() throws Exception {
        final CmsAdManager provider = provider(new DefaultAdProviderB(activity), "35",
                new ArrayList<>(Arrays.asList(ad("a", "WW", 2), ad("b", "WW", 1, 2))));
        // Set ready by hand, so the failed load has to clear it.
        provider.setTypeStatus(2, true); // as an earlier load left it
        provider.loadAdType(activity, 2);
        await(() -> !provider.isTypeReady(2));
    }
}
