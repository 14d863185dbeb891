/*
 * Keeps pending ad click and show records, with their placements, as ";"-separated strings in
 * private SharedPreferences, and removes the acknowledged part when the server replies.
 * recordClickAndShow appends new ids and commits each list. Its first call also snapshots the
 * resulting lists as prefixes. When a message element with status YES is parsed, the first
 * occurrence of each prefix is stripped from the matching stored list. The prefixes are only set
 * by recordClickAndShow, so it must run before a YES reply arrives; otherwise replaceFirst
 * receives null.
 */
package com.melteVan.network;

import android.content.Context;
import android.content.SharedPreferences;

import org.xml.sax.Attributes;

public class ClickTrackingParser extends CmsClient {
	/**
	 * Shared by both methods: the record method writes these keys and the acknowledgement rewrites
	 * them.
	 */
	SharedPreferences trackingPrefs;
	SharedPreferences.Editor prefsEditor;
	String clickPrefix;
	String showPrefix;
	String clickPlacementPrefix;
	String showPlacementPrefix;
	/**
	 * Set on the first record call only, so the prefixes are never refreshed by later calls.
	 */
	boolean initialized = false;

	public ClickTrackingParser(Context context) {
		super(context);
		trackingPrefs = context.getSharedPreferences(
				"com.cms.kovacnica", Context.MODE_PRIVATE);
		prefsEditor = trackingPrefs.edit();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		super.startElement(namespaceURI, localName, qName, atts);
		// A message element must carry a status attribute, or the comparison hits null.
		if (localName.equalsIgnoreCase("message")
				&& atts.getValue("status").equalsIgnoreCase("YES")) {
			// click tracking
			prefsEditor
					.putString(
							"com.cms.kovacnica.click",
							trackingPrefs.getString("com.cms.kovacnica.click",
									"").replaceFirst(clickPrefix, ""));
			prefsEditor.putString(
					"com.cms.kovacnica.click.placement",
					trackingPrefs.getString(
							"com.cms.kovacnica.click.placement",
							"").replaceFirst(clickPlacementPrefix, ""));
			// show tracking
			prefsEditor
					.putString(
							"com.cms.kovacnica.show",
							trackingPrefs.getString("com.cms.kovacnica.show",
									"").replaceFirst(showPrefix, ""));
			prefsEditor.putString(
					"com.cms.kovacnica.show.placement",
					trackingPrefs.getString(
							"com.cms.kovacnica.show.placement",
							"").replaceFirst(showPlacementPrefix, ""));
			// commit writes synchronously, so the trimmed lists are stored before parsing
			// continues.
			prefsEditor.commit();
		}
	}

	// appends click and show ad ids to the ";"-separated lists kept in prefs
	public void recordClickAndShow(String clickAdId,
			String clickPlacement, String showAdId,
			String showPlacement) {
		// click data
		String clicks = trackingPrefs.getString(
				"com.cms.kovacnica.click", "");
		// Empty ids or placements are skipped, so no blank entries or stray separators are added.
		if (clickAdId.length() > 0) {
			if (clicks.length() > 0)
				clicks = clicks + ";";
			clicks = clicks + clickAdId;
			prefsEditor
					.putString("com.cms.kovacnica.click", clicks)
					.commit();

			String allClick = trackingPrefs.getString(
					"com.cms.kovacnica.alladdclick", "");
			if (allClick.length() > 0)
				allClick = allClick + ";";
			// ids are matched whole, between ";" separators.
			if (!(";" + allClick).contains(";" + clickAdId + ";")) {
				// Example: with allClick "a;b", the check sees ";a;b;" and id "c" is absent, so
				// the stored value becomes "a;b;c"; id "b" leaves it unchanged.
				allClick = allClick + clickAdId;
				prefsEditor.putString("com.cms.kovacnica.alladdclick",
						allClick).commit();
			}
		}
		String clickPlacements = trackingPrefs.getString(
				"com.cms.kovacnica.click.placement", "");
		// click placement data
		if (clickPlacement.length() > 0) {
			if (clickPlacements.length() > 0)
				clickPlacements = clickPlacements + ";";
			clickPlacements = clickPlacements
					+ clickPlacement;
			prefsEditor.putString("com.cms.kovacnica.click.placement",
					clickPlacements).commit();
		}
		// show data
		String shows = trackingPrefs.getString("com.cms.kovacnica.show",
				"");
		if (showAdId.length() > 0) {
			if (shows.length() > 0)
				shows = shows + ";";
			shows = shows + showAdId;
			prefsEditor.putString("com.cms.kovacnica.show", shows)
					.commit();
		}
		String showPlacements = trackingPrefs.getString(
				"com.cms.kovacnica.show.placement", "");
		// show placement data
		if (showPlacement.length() > 0) {
			if (showPlacements.length() > 0)
				showPlacements = showPlacements
						+ ";";
			showPlacements = showPlacements
					+ showPlacement;
			prefsEditor.putString("com.cms.kovacnica.show.placement",
					showPlacements).commit();
		}
		// On the first call only, the current lists are remembered as prefixes; they stay in the
		// prefs until the acknowledgement removes them.
		if (!initialized) {
			initialized = true;
			// Example: with empty prefs, recording click "7" sets the prefix "7"; after a later
			// "9", the list is "7;9", and a YES reply leaves ";9".
			clickPrefix = clicks;
			clickPlacementPrefix = clickPlacements;
			showPrefix = shows;
			showPlacementPrefix = showPlacements;
		}
	}
}
