/*
 * Turns an ad-list XML feed into three lists of PromoLink ads: cross-promotion, in-house and paid.
 * As the SAX callbacks arrive, a section element picks the category, each ad element starts a new
 * PromoLink filled from its attributes, and nested creative and type elements add to that same ad.
 * When an ad element closes, the ad is kept only if its target package is not installed and the
 * device OS release lies within its optional min/max bounds. It is then appended to the list for
 * the most recent section. The getters hand out the filled lists.
 */
package com.melteVan.network;

import android.content.Context;
import android.os.Build;

import com.melteVan.R;
import com.melteVan.ads.PromoLink;
import com.melteVan.ads.StringPair;
import com.melteVan.util.DeviceInfo;
import com.melteVan.util.Version;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class AdListParser extends CmsClient {

	// 0 - cross promotion, 1 - in-house, 2 - paid
	int adType = 0;
	/**
	 * These lists are only ever appended to in this class, so parsing a second feed with the same
	 * instance adds to the earlier results.
	 */
	ArrayList<PromoLink> crossPromotionAds = new ArrayList<PromoLink>();
	ArrayList<PromoLink> inHouseAds = new ArrayList<PromoLink>();
	ArrayList<PromoLink> paidAds = new ArrayList<PromoLink>();

	public AdListParser(Context context) {
		super(context);
	}

	/**
	 * Replaced at each ad start; creative and type elements write into it, so they must sit inside
	 * an ad element or they hit a null reference.
	 */
	PromoLink currentAd;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		super.startElement(namespaceURI, localName, qName, atts);
		// The category sticks until the next section tag, so every following ad belongs to it; ads
		// before any section count as cross promotion (0).
		if (localName.equalsIgnoreCase("crossPromotion"))
			adType = 0;
		else if (localName.equalsIgnoreCase("inHouse"))
			adType = 1;
		else if (localName.equalsIgnoreCase("paid"))
			adType = 2;
		if (localName.equalsIgnoreCase("ad")) {
			// The new ad's creative lists are emptied so it starts with no creatives before
			// creative elements add to them.
			currentAd = new PromoLink();
			currentAd.getCustom1Ads().clear();
			currentAd.getIconAds().clear();
			currentAd.getSplashHAds().clear();
			currentAd.getSplashVAds().clear();
			currentAd.getGifAds().clear();
			currentAd.getCustom2Ads().clear();
			if (atts.getValue("identityID") != null)
				currentAd.setTargetPackage(atts.getValue("identityID"));
			if (atts.getValue("minOs") != null)
				currentAd.setMinOs(atts.getValue("minOs"));
			if (atts.getValue("maxOs") != null)
				currentAd.setMaxOs(atts.getValue("maxOs"));
			if (atts.getValue("link") != null)
				currentAd.setClickUrl(atts.getValue("link"));
			if (atts.getValue("location") != null)
				currentAd.setLocation(atts.getValue("location"));
			if (atts.getValue("id") != null)
				currentAd.setAdId(atts.getValue("id"));
			// Names of two characters or fewer are replaced, e.g. "X" becomes "Ad" while "Promo"
			// is kept; with no name attribute the title is left unset.
			if (atts.getValue("name") != null) {
				if (atts.getValue("name").length() > 2)
					currentAd.setTitle(atts.getValue("name"));
				else
					currentAd.setTitle("Ad");
			}
			// Missing or too short (two characters or fewer) call-to-action text falls back to the
			// banner_get_it string resource.
			if (atts.getValue("callToAction") != null) {
				if (atts.getValue("callToAction").length() > 2)
					currentAd.setCtaText(atts.getValue("callToAction"));
				else
					currentAd.setCtaText(context.getString(R.string.banner_get_it));
			} else
				currentAd.setCtaText(context
						.getString(R.string.banner_get_it));
			// optional
			if (atts.getValue("trackingPixel") != null)
				currentAd.setTrackingPixel(atts.getValue("trackingPixel"));
			// Each of these optional attributes is copied only when present; absent ones leave the
			// PromoLink's own value in place.
			if (atts.getValue("advertisingID") != null)
				currentAd.setDeviceIdParam(atts.getValue("advertisingID"));
			if (atts.getValue("uuid") != null)
				currentAd.setAndroidIdParam(atts.getValue("uuid"));
			if (atts.getValue("identity") != null)
				currentAd.setPackageParam(atts.getValue("identity"));
			if (atts.getValue("placement") != null)
				currentAd.setPlacementParam(atts.getValue("placement"));
			if (atts.getValue("SHA1advertisingID") != null)
				currentAd.setHashedDeviceIdParam(atts.getValue("SHA1advertisingID"));
			if (atts.getValue("SHA1uuid") != null)
				currentAd.setHashedAndroidIdParam(atts.getValue("SHA1uuid"));
			if (atts.getValue("MD5advertisingID") != null)
				currentAd.setEncodedDeviceIdParam(atts.getValue("MD5advertisingID"));
			if (atts.getValue("MD5uuid") != null)
				currentAd.setEncodedAndroidIdParam(atts.getValue("MD5uuid"));
			if (atts.getValue("Creative") != null)
				currentAd.setCreativeParam(atts.getValue("Creative"));
			if (atts.getValue("ad") != null)
				currentAd.setAdIdParam(atts.getValue("ad"));
			if (atts.getValue("identityAndAdAndCreative") != null)
				currentAd.setPackageAdIdCreativeParam(atts.getValue("identityAndAdAndCreative"));
			if (atts.getValue("identityAndAd") != null)
				currentAd.setPackageAdIdParam(atts.getValue("identityAndAd"));
			if (atts.getValue("adAndCreative") != null)
				currentAd.setAdIdCreativeParam(atts.getValue("adAndCreative"));
		} else if (localName.equalsIgnoreCase("creative")) {
			// A creative is added only with both type and link; creativeID, when present, is
			// paired with the link, and the type string goes to addAd with the pair.
			if ((atts.getValue("type") != null) && (atts.getValue("link") != null))
				if (atts.getValue("creativeID") != null)
					currentAd.addAd(new StringPair(atts.getValue("creativeID"), atts.getValue("link")), atts.getValue("type"));
				else
					currentAd.addAd(new StringPair(atts.getValue("link")), atts.getValue("type"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);
		// The filters run only once the ad element closes, after all its creatives and types have
		// been read.
		if (localName.equalsIgnoreCase("ad")) {
			// check whether it is already installed
			if (!DeviceInfo.isAppInstalled(context,
					currentAd.getTargetPackage())) {
				// check OS version
				boolean displayAllowed = true;
				// min version
				if (currentAd.getMinOs() != null) {
					// With Version ordering releases, a device on "4.4" against minOs "5.0"
					// compares negative and the ad is dropped.
					Version currentVersion = new Version(
							Build.VERSION.RELEASE);
					if (currentVersion.compareTo(new Version(
							currentAd.getMinOs())) < 0)
						displayAllowed = false;
				}
				// max version
				if (currentAd.getMaxOs() != null && displayAllowed) {
					Version currentVersion = new Version(
							Build.VERSION.RELEASE);
					if (currentVersion.compareTo(new Version(
							currentAd.getMaxOs())) > 0)
						displayAllowed = false;

				}
				if (displayAllowed) // add to list only if display is allowed
				{
					// adType is only ever set to 0, 1 or 2, so the default branch is never taken.
					switch (adType) {
					case 0:
						crossPromotionAds.add(currentAd);
						break;
					case 1:
						inHouseAds.add(currentAd);
						break;
					case 2:
						paidAds.add(currentAd);
						break;
					default:
						break;
					}
				}
			}
		} else if (localName.equalsIgnoreCase("type")) {
			// The collected element text must be a plain integer, e.g. "3"; anything else throws
			// NumberFormatException.
			currentAd.addAdType(Integer.valueOf(getBuffer().toString())
					.intValue());
		}
	}

	/**
	 * These getters return the live lists, so callers see and share later changes.
	 */
	public ArrayList<PromoLink> getPaidAds() {
		return paidAds;
	}

	public ArrayList<PromoLink> getCrossPromotionAds() {
		return crossPromotionAds;
	}

	public ArrayList<PromoLink> getInHouseAds() {
		return inHouseAds;
	}

	@Override
	public void requestAds() {
		super.requestAds();
	}
}
