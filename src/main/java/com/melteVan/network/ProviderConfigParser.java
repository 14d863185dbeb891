/*
 * Builds ad configuration from app XML: actions keyed by orderID, each an AdManager holding the
 * providers listed inside it, plus appOptions maps of field values. Provider ids select a provider
 * class; negative ids are cached on first use, so later actions with the same id share one
 * instance, its options and its weight. Provider options are passed to the most recent provider,
 * so an action must precede its providers and a provider its options. Two side lists are also
 * collected: option values with id 33, and the action types that use provider 33. Closing the app
 * element marks parsing done.
 */
package com.melteVan.network;

import android.content.Context;

import com.melteVan.AdConfig;
import com.melteVan.R;
import com.melteVan.ads.AdColonyProvider;
import com.melteVan.ads.AdManager;
import com.melteVan.ads.AdMobProvider;
import com.melteVan.ads.AdProviderBase;
import com.melteVan.ads.AppLovinProvider;
import com.melteVan.ads.ChartboostProvider;
import com.melteVan.ads.DefaultAdProviderA;
import com.melteVan.ads.DefaultAdProviderB;
import com.melteVan.ads.DefaultAdProviderC;
import com.melteVan.ads.FacebookAdProvider;
import com.melteVan.ads.SuperSonicAdProvider;
import com.melteVan.ads.UnityAdsProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class ProviderConfigParser extends CmsClient {

	// caches providers with negative ids so they are shared between actions
	HashMap<String, AdProviderBase> providerCache = new HashMap<String, AdProviderBase>();
	/**
	 * Holds each action type that contains provider 33 or -33, once per type.
	 */
	ArrayList<Integer> superSonicActionTypes = new ArrayList<Integer>();

	public ProviderConfigParser(Context context) {
		super(context);
		currentProvider = new AdProviderBase(context);
	}

	/**
	 * Keyed by each appOption's orderId; each value is a copy of the field map taken when that
	 * appOption closed.
	 */
	private HashMap<String, HashMap<String, String>> appOptions = new HashMap<String, HashMap<String, String>>();

	private HashMap<String, AdManager> actions = new HashMap<String, AdManager>();

	private String appOptionId = "";
	private String orderId = "";
	private String providerId = "";
	private int actionType;
	private HashMap<String, String> fieldValues = new HashMap<String, String>();
	private ArrayList<String> adColonyZoneIds = new ArrayList<String>();

	/**
	 * Replaced at each action start; provider elements and their closing tags attach to whichever
	 * action is current.
	 */
	private AdManager currentAction = new AdManager();

	public HashMap<String, AdManager> getActions() {
		return actions;
	}

	public int getActionCount() {
		return actions.size();
	}

	public int getAppOptionCount() {
		return appOptions.size();
	}

	private AdProviderBase currentProvider;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		super.startElement(namespaceURI, localName, qName, atts);

		if (localName.equalsIgnoreCase("action")) {
			if (atts.getValue("orderID") != null)
				orderId = atts.getValue("orderID");
			currentAction = new AdManager();
			// The fire attribute must be present; when non-empty it sets the frequencies,
			// otherwise frequency must be an integer and sets the percent.
			if (atts.getValue("fire").length() > 0)
				currentAction.setFrequencies(atts.getValue("fire"));
			else
				currentAction.setPercent(Integer.valueOf(atts
						.getValue("frequency")));
			// type and order must parse as integers, or NumberFormatException is thrown.
			int type = Integer.valueOf(atts.getValue("type"));
			actionType = type;
			currentAction.setType(type);
			currentAction.setMode(Integer.valueOf(atts
					.getValue("order")));
			// Only "YES" (any case) sets autoShow; the canDisable attribute must be present.
			if (atts.getValue("canDisable").equalsIgnoreCase("YES")) {
				currentAction.setAutoShow(true);
			}
		} else if (localName.equalsIgnoreCase("provider")) {
			providerId = atts.getValue("id");

			// Removing "-" lets "-33" and "33" both count here and in the chain below.
			if (providerId.replace("-", "").equalsIgnoreCase("33"))
				if (!superSonicActionTypes.contains(actionType))
					superSonicActionTypes.add(actionType);

			// providers with a negative id are reused from the cache
			if (providerId.startsWith("-")
					&& providerCache.get(providerId) != null) {
				currentProvider = providerCache.get(providerId);
			} else if (providerId.replace("-", "").equalsIgnoreCase("6"))
				currentProvider = new AdMobProvider(
						context);
			else if (providerId.replace("-", "").equalsIgnoreCase("13"))
				currentProvider = new ChartboostProvider(
						context);
			else if (providerId.replace("-", "").equalsIgnoreCase("4"))
				currentProvider = new AdColonyProvider(
						context);
			else if (providerId.replace("-", "").equalsIgnoreCase("35")
					&& AdConfig.extraProvidersEnabled)
				currentProvider = new DefaultAdProviderB(
						context);
			else if (providerId.replace("-", "").equalsIgnoreCase("31")
					&& AdConfig.extraProvidersEnabled)
				currentProvider = new DefaultAdProviderA(
						context);
			else if (providerId.replace("-", "").equalsIgnoreCase("29")
					&& AdConfig.extraProvidersEnabled)
				currentProvider = new DefaultAdProviderC(
						context);
			else if (providerId.replace("-", "").equalsIgnoreCase("33"))
				currentProvider = new SuperSonicAdProvider(
						context);
			else if (providerId.replace("-", "").equalsIgnoreCase("18"))
				currentProvider = new FacebookAdProvider(
						context);
			else if (providerId.replace("-", "").equalsIgnoreCase("24"))
				currentProvider = new UnityAdsProvider(
						context);
			else if (providerId.replace("-", "").equalsIgnoreCase("37"))
				currentProvider = new AppLovinProvider(
						context);
			else
				currentProvider = null;
			// The weight is set even on a cached instance, so the latest provider element's weight
			// applies to every action sharing it.
			if (currentProvider != null) {
				currentProvider.setWeight(Integer.valueOf(atts
						.getValue("weight")));
			}
		} else if (localName.equalsIgnoreCase("option")) {
			// With a null provider from an unknown id, its options are dropped, but id 33 values
			// are still collected below.
			if (currentProvider != null)
				currentProvider.setParam((atts.getValue("id")),
						atts.getValue("value"));
			if (atts.getValue("id").equalsIgnoreCase("33"))
				if (!adColonyZoneIds.contains(atts.getValue("value")))
					adColonyZoneIds.add(atts.getValue("value"));

		} else if (localName.equalsIgnoreCase("appOption")) {
			appOptionId = atts.getValue("orderId");
			// One map is reused for every appOption: cleared at start, cloned at end, so stored
			// maps stay separate.
			fieldValues.clear();
		} else if (localName.equalsIgnoreCase("field")) {
			fieldValues.put(atts.getValue("orderId"),
					(atts.getValue("value")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("appOption")) {
			appOptions.put(appOptionId, (HashMap) fieldValues.clone());
		} else if (localName.equalsIgnoreCase("provider")) {
			if (currentProvider != null) {
				// When skipDisableableActions is set, providers of autoShow actions are left out,
				// yet a negative-id provider is still cached.
				if (!AdConfig.skipDisableableActions || !currentAction.isAutoShow())
					currentAction.addProvider(providerId,
							currentProvider);
				if (providerId.startsWith("-")
						&& providerCache.get(providerId) == null) {
					providerCache.put(providerId, currentProvider);
				}
			}
		} else if (localName.equalsIgnoreCase("action")) {
			// Actions of type 6 are dropped; a repeated orderID replaces the earlier action.
			if (currentAction.getType() != 6)
				actions.put(orderId, currentAction);
		} else if (localName.equalsIgnoreCase("app")) {
			setParsed(true);
		}
	}

	public void requestOptionAddress() {
		// The request address comes from the cmsGetOptionAddress string resource.
		loadData(context.getString(R.string.cmsGetOptionAddress));
	}

	public String[] getAdColonyZoneIds() {
		// toArray fills and returns this exact-size array.
		String[] op = new String[adColonyZoneIds.size()];
		try {
			op = adColonyZoneIds.toArray(op);
		} catch (ArrayStoreException ase) {
			// can happen theoretically
		}
		return op;
	}

	/**
	 * Returns the live list, which grows as parsing continues.
	 */
	public ArrayList<Integer> getSuperSonicActionTypes() {
		return superSonicActionTypes;
	}

}
