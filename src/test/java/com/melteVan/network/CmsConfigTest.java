/*
 * Robolectric tests for the config and ad parsers in this package. Before each test the server is
 * started and a fresh Activity is built; each test then picks its config source by setting the
 * static AdConfig.fetchFromServer flag, stopping the server or dropping the network, and checks
 * what the parsers built. The ProviderConfigParser tests call requestOptionAddress before
 * getActions, and the AdListParser test calls requestAds before reading its lists. Two tests skip
 * requests and push an XML string straight into a parser through the SAX helper at the bottom.
 * tearDown does not reset the static AdConfig flags, so a value one test sets stays until another
 * test sets it again.
 */
package com.melteVan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.melteVan.AdConfig;
import com.melteVan.ads.AdManager;
import com.melteVan.ads.AdMobProvider;
import com.melteVan.ads.DefaultAdProviderA;
import com.melteVan.ads.DefaultAdProviderB;
import com.melteVan.ads.DefaultAdProviderC;
import com.melteVan.ads.PromoLink;
import com.melteVan.server.CmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The CMS config, from the stand-in server or the bundled assets/cmsData.xml, becomes one
 * AdManager per placement with its providers; the ad list becomes the PromoLinks of its sections.
 */
@RunWith(RobolectricTestRunner.class)
public class CmsConfigTest {

    private Activity activity;

    /**
     * Every test begins with the server running; the offline and bundled-config tests stop it
     * themselves before building a parser.
     */
    @Before
    public void setUp() throws Exception {
        CmsServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfig.extraProvidersEnabled = true;
    }

    @After
    public void tearDown() {
        CmsServer.stop();
    }

    /**
     * Shared check for every config source: exactly six placement ids, each with its expected
     * type, and for cms_banner the provider class chosen for each provider id plus one provider
     * parameter.
     */
    private static void assertPlacements(HashMap<String, AdManager> actions) {
        assertEquals(new HashSet<>(Arrays.asList("cms_banner", "cms_click", "cms_app_exit", "cms_native",
                "cms_stickeez", "cms_save_or_share")), actions.keySet());
        // Parallel arrays: types[i] is the expected getType() of ids[i], so banner is 1, native 4,
        // stickeez 5 and the other three 2; the id is also the assertion message, so a failure
        // names the placement.
        int[] types = {1, 2, 2, 4, 5, 2};
        String[] ids = {"cms_banner", "cms_click", "cms_app_exit", "cms_native", "cms_stickeez", "cms_save_or_share"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(ids[i], types[i], actions.get(ids[i]).getType());
        AdManager banner = actions.get("cms_banner");
        assertTrue(banner.getProviders().get("31") instanceof DefaultAdProviderA);
        assertTrue(banner.getProviders().get("35") instanceof DefaultAdProviderB);
        assertTrue(banner.getProviders().get("29") instanceof DefaultAdProviderC);
        assertTrue(banner.getProviders().get("6") instanceof AdMobProvider);
        assertEquals("10", banner.getProviders().get("31").getParam("186"));
    }

    /**
     * Reduces a PromoLink list to its ad ids in order, so a whole section compares with one
     * assertEquals.
     */
    private static List<String> ids(ArrayList<PromoLink> ads) {
        List<String> ids = new ArrayList<>();
        for (PromoLink ad : ads) ids.add(ad.getAdId());
        return ids;
    }

    @Test
    public void serverConfigGivesPlacementsCountryAndPromoLinks() {
        AdConfig.fetchFromServer = true;
        // Without a SIM country the server's lookup gives it; the SIM's comes first.
        assertEquals("US", new CountryParser(activity).detectCountryCode());
        // A lower-case SIM country "de" must come back as "DE", so the detected code is expected
        // in upper case whichever source gives it.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        assertEquals("DE", new CountryParser(activity).detectCountryCode());

        ProviderConfigParser config = new ProviderConfigParser(activity);
        // With fetchFromServer on and the server running, this request is expected to reach the
        // server, and the placements must match the bundled ones checked in the other tests.
        config.requestOptionAddress();
        assertPlacements(config.getActions());

        AdListParser adList = new AdListParser(activity);
        // The ad list is expected to come back split by section: two cross-promotion ads in server
        // order, one in-house ad and one paid ad.
        adList.requestAds();
        assertEquals(Arrays.asList("cp1", "cp2"), ids(adList.getCrossPromotionAds()));
        assertEquals(Arrays.asList("ih1"), ids(adList.getInHouseAds()));
        assertEquals(Arrays.asList("pd1"), ids(adList.getPaidAds()));
        PromoLink ad = adList.getCrossPromotionAds().get(0);
        assertEquals("Cross Promo One", ad.getTitle());
        assertEquals("Install", ad.getCtaText());
        assertEquals("WW", ad.getLocation());
        assertEquals(Arrays.asList(1, 2, 4, 5), ad.getAdTypes());
        // The icon URL is expected to be absolute on the local server's address and port, so the
        // icon path from the response is joined to that base.
        assertEquals("http://127.0.0.1:18765/images/cross_icon.png", ad.nextIconUrl());
        // getLastCreativeId is read after nextIconUrl, and the expected creative is cp1-icon; the
        // URL joins the ad id path with the app's package name, the placement passed in, that
        // creative and a session equal to the ad id.
        assertEquals("http://127.0.0.1:18765/promo/cp1?app=" + activity.getPackageName()
                        + "&placement=banner&creative=cp1-icon&session=cp1",
                ad.buildUrl(activity, "banner", ad.getLastCreativeId()));
    }

    /** Offline, the cached server response is read, and without one the bundled config. */
    @Test
    public void offlineConfigFromTheCacheElseTheBundledOne() {
        CmsServer.stop();
        // Server stopped and no active network: the parser has to take its offline path.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdConfig.fetchFromServer = true;
        SharedPreferences prefs = activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
        // The cache is the prefs file com.cms.kovacnica under key getOptions; its single action,
        // "cached", can only have come from this entry, so the keyset shows the cache was read.
        prefs.edit().putString("getOptions", "<app><action orderID='cached' type='1' fire='' frequency='100' order='1' canDisable='NO'/></app>").commit();
        ProviderConfigParser config = new ProviderConfigParser(activity);
        config.requestOptionAddress();
        assertEquals(Collections.singleton("cached"), config.getActions().keySet());

        // With the cache cleared and still offline, the parser is expected to fall back to the
        // bundled config, which gives the same six placements as the server.
        prefs.edit().clear().commit();
        config = new ProviderConfigParser(activity);
        config.requestOptionAddress();
        assertPlacements(config.getActions());
    }

    @Test
    public void bundledConfigWhenNotFetchingFromServer() {
        CmsServer.stop();
        // The network is left up here, so fetchFromServer being false is by itself what must send
        // the parser to the bundled config.
        AdConfig.fetchFromServer = false;
        ProviderConfigParser config = new ProviderConfigParser(activity);
        config.requestOptionAddress();
        assertPlacements(config.getActions());
    }

    /** An ad is listed only when the device release (15 here) lies within its minOs and maxOs. */
    @Test
    public void osRangeDropsAdsOutsideIt() throws Exception {
        // Against release 15: minOs '15' and maxOs '15.0' include it, minOs '15.1' and maxOs
        // '14.9' exclude it, and the three-part '4.0.3' up to '16' includes it, so versions are
        // expected to compare by number, not as text.
        String xml = "<ads><paid>"
                + "<ad id='min15' identityID='p.a' location='WW' minOs='15'/>"
                + "<ad id='min15.1' identityID='p.b' location='WW' minOs='15.1'/>"
                + "<ad id='max15.0' identityID='p.c' location='WW' maxOs='15.0'/>"
                + "<ad id='max14.9' identityID='p.d' location='WW' maxOs='14.9'/>"
                + "<ad id='in4-16' identityID='p.e' location='WW' minOs='4.0.3' maxOs='16'/>"
                + "</paid></ads>";
        AdListParser adList = new AdListParser(activity);
        // The XML goes into the parser as a SAX handler, with no request or server, so getPaidAds
        // reflects only this document.
        parse(xml, adList);
        assertEquals(Arrays.asList("min15", "max15.0", "in4-16"), ids(adList.getPaidAds()));
    }

    /** A recorded click stays in the prefs until the server's acknowledgement removes it. */
    @Test
    public void clicksStayRecordedUntilAcknowledged() throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
        ClickTrackingParser tracking = new ClickTrackingParser(activity);
        tracking.recordClickAndShow("cp1", "native", "", "");
        // The click is kept under key com.cms.kovacnica.click in the same prefs file that holds
        // the config cache.
        assertEquals("cp1", prefs.getString("com.cms.kovacnica.click", ""));
        // A message with status YES is the acknowledgement; parsing it into the same tracker must
        // remove the stored click, read back here as the empty default.
        parse("<message status='YES'/>", tracking);
        assertEquals("", prefs.getString("com.cms.kovacnica.click", ""));
    }

    /**
     * Namespace-aware SAX parsing of a string into any DefaultHandler-based parser, used to feed
     * the parsers without a server.
     */
    private static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
    }
}
