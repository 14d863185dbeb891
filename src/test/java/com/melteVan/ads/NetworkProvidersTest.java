package com.melteVan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each network provider, made and configured as ProviderConfigParser and AdConfig make it,
 * loads through its SDK stand-in, reports ready and serves its banner or full-screen ad.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkProvidersTest {

    /**
     * A fresh Activity per test; every provider and load below uses it as its context.
     */
    private Activity activity;
    /** providerreadyID and type flags of each "providerreadyinten" broadcast, as sent. */
    private final ArrayList<String> readyReports = new ArrayList<>();
    /** The show and close messages on cmsIntentMain. */
    private final ArrayList<String> shownAndClosed = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LocalBroadcastManager hands broadcasts to receivers through a handler on the main
        // looper, which is why each test idles before reading the two lists.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("providerreadyID");
                // One broadcast can add both entries if both flags are set; a report with neither
                // flag adds nothing.
                if (intent.getBooleanExtra("providerBannerts", false)) readyReports.add(id + ":banner");
                if (intent.getBooleanExtra("providerNativets", false)) readyReports.add(id + ":native");
            }
        }, new IntentFilter("providerreadyinten"));
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("intentMainMessage");
                // Other messages are dropped, so the list holds only show and close, in the order
                // they arrived.
                if ("show".equals(message) || "close".equals(message)) shownAndClosed.add(message);
            }
        }, new IntentFilter("cmsIntentMain"));
    }

    /** As the config gives it: the provider's weight and options, and AdConfig's ready id. */
    private static <T extends AdProviderBase> T configured(T provider, String id, String... options) {
        // Options come as key and value pairs: "32", "adcolony-app", "33", "adcolony-zone" gives
        // setParam("32", "adcolony-app") and setParam("33", "adcolony-zone"); an odd count would
        // throw at options[i + 1].
        provider.setWeight(1);
        for (int i = 0; i < options.length; i += 2) provider.setParam(options[i], options[i + 1]);
        provider.setProviderReadyId(id);
        // Returning the same object as T keeps subclass methods, such as AdColony's startZones,
        // callable on the result.
        return provider;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerProvidersReportReadyAndServeTheirBanner() {
        AdProviderBase adMob = configured(new AdMobProvider(activity), "6", "40", "admob-unit");
        AdProviderBase facebook = configured(new FacebookAdProvider(activity), "18", "120", "fb-placement");
        adMob.loadAdType(activity, 1);
        facebook.loadAdType(activity, 1);
        idle();

        assertTrue(adMob.isTypeReady(1));
        assertTrue(facebook.isTypeReady(1));
        // containsAll ignores order and any extra reports; the ids "6" and "18" given above are
        // the prefixes expected here.
        assertTrue(readyReports.containsAll(Arrays.asList("6:banner", "18:banner")));
        assertNotNull(adMob.getBannerView(activity, "cms_banner"));
        assertNotNull(facebook.getBannerView(activity, "cms_banner"));
    }

    @Test
    public void fullScreenProvidersReportReadyThenShowAndClose() {
        // AdColony is kept in its own typed variable because its zones must be started after its
        // load.
        AdColonyProvider adColony = configured(new AdColonyProvider(activity), "4",
                "32", "adcolony-app", "33", "adcolony-zone");
        AdProviderBase[] providers = {
                configured(new AdMobProvider(activity), "6", "40", "admob-unit"),
                configured(new FacebookAdProvider(activity), "18", "120", "fb-placement"),
                configured(new AppLovinProvider(activity), "37"),
                configured(new ChartboostProvider(activity), "13", "90", "cb-app", "91", "cb-signature"),
                configured(new UnityAdsProvider(activity), "24", "151", "unity-game"),
                adColony,
        };
        // All six providers load type 2 first, and one idle then delivers all their callbacks.
        for (AdProviderBase provider : providers) provider.loadAdType(activity, 2);
        adColony.startZones(activity, new String[]{"adcolony-zone"});
        idle();

        for (AdProviderBase provider : providers) {
            String name = provider.getClass().getSimpleName();
            assertTrue(name, provider.isTypeReady(2));
            // The list is cleared per provider, and the exact comparison means each must send show
            // and then close with nothing else between them.
            shownAndClosed.clear();
            provider.showAd(activity, "cms_click");
            idle();
            assertEquals(name, Arrays.asList("show", "close"), shownAndClosed);
        }
    }

    @Test
    public void supersonicVideoAndNativeRequestsReport() {
        SuperSonicAdProvider supersonic = configured(new SuperSonicAdProvider(activity), "33", "185", "ss-key");
        supersonic.loadAdType(activity, 3);
        // Supersonic loads type 3 and is then asked for the list [3]; only readiness for that type
        // is checked below.
        supersonic.showAdsForTypes(activity, new ArrayList<>(Arrays.asList(3)));
        // Native requests get no ads, and report so that the placement can settle.
        AdProviderBase facebook = configured(new FacebookAdProvider(activity), "18", "120", "fb-placement");
        AdProviderBase appLovin = configured(new AppLovinProvider(activity), "37");
        facebook.loadAdType(activity, 4);
        appLovin.loadAdType(activity, 4);
        idle();

        assertTrue(supersonic.isTypeReady(3));
        assertTrue(readyReports.containsAll(Arrays.asList("18:native", "37:native")));
        // Facebook reports a native request yet is not ready for type 4, and AppLovin returns an
        // empty native list.
        assertFalse(facebook.isTypeReady(4));
        assertTrue(appLovin.getNativeAds(activity, "cms_native").isEmpty());
    }

    /** Chartboost shows the startup ad or rewarded video that it cached, not its Default interstitial. */
    @Test
    public void chartboostShowsTheStartupAdAndRewardedVideoItCached() {
        for (int type : new int[]{6, 3}) {
            // A new Chartboost provider per type, so the type 6 round and the type 3 round share
            // no state.
            AdProviderBase chartboost = configured(new ChartboostProvider(activity), "13", "90", "cb-app", "91", "cb-signature");
            chartboost.loadAdType(activity, type);
            idle();
            shownAndClosed.clear();
            chartboost.showAd(activity, "cms_start");
            idle();
            assertEquals(Arrays.asList("show", "close"), shownAndClosed);
            // Type 2 was never loaded, so the show above came from the cached startup ad or video.
            assertFalse(chartboost.isTypeReady(2));
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so the named field must
        // be declared there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** AdMob keeps a banner that is still loading, and gives up an interstitial after five failures. */
    @Test
    public void adMobKeepsALoadingBannerAndStopsRetryingOffline() throws Exception {
        AdMobProvider adMob = configured(new AdMobProvider(activity), "6", "40", "admob-unit");
        adMob.loadAdType(activity, 1);
        // Called twice with no idle between, while the banner is still loading, both calls must
        // return the same view object.
        assertSame(adMob.getBannerView(activity, "cms_banner"), adMob.getBannerView(activity, "cms_banner"));

        adMob.loadAdType(activity, 2);
        idle();
        // The interstitial's private listener is fetched by reflection so that network failures
        // can be fed to it directly.
        AdListener listener = (AdListener) field(field(adMob, "interstitialAd"), "adListener");
        for (int i = 0; i < 5; i++) {
            // Each failure is followed by an idle so that any retry it queues runs before the next
            // failure; after five, type 2 stays not ready.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            idle();
        }
        assertFalse(adMob.isTypeReady(2));
    }

    /** A placement with odd frequencies and weights, as a config may give it, follows its providers. */
    @Test
    public void placementTakesOddConfigAndFollowsItsProviders() {
        // There is no assertion: parsing an empty entry, a decimal and a spaced entry only has to
        // finish without throwing.
        new AdManager().setFrequencies("2,,3.5, 5");

        AdManager natives = new AdManager();
        natives.setType(4);
        natives.init(activity, "cms_native");
        for (int weight = 0; weight < 2; weight++) {
            AdProviderBase provider = new AdProviderBase(activity) {
                @Override
                public ArrayList<AdSet> getNativeAds(Context context, String placement) {
                    // Each anonymous provider always offers exactly one native ad.
                    return new ArrayList<AdSet>(Arrays.asList(new PromoLink()));
                }
            };
            natives.addProvider("n" + weight, configured(provider, "n" + weight));
            // configured sets weight 1, and this call then overrides it, so the two providers end
            // with weights 0 and 1.
            provider.setWeight(weight);
            provider.setTypeStatus(4, true);
        }
        idle();
        // The providers offer two ads between them, but the placement must return one.
        assertEquals(1, natives.getNativeAds(activity, "cms_native").size());

        AdManager start = new AdManager();
        start.setType(6);
        start.init(activity, "cms_start");
        AdProviderBase provider = configured(new AdProviderBase(activity), "7");
        start.addProvider("7", provider);
        provider.setTypeStatus(6, true);
        // isAnyReady is read only after each idle, so it has to follow the provider's status first
        // to true and then back to false.
        idle();
        assertTrue(start.isAnyReady());
        provider.setTypeStatus(6, false);
        idle();
        assertFalse(start.isAnyReady());
    }
}
