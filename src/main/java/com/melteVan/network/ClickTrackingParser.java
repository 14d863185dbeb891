package com.melteVan.network;

import android.content.Context;
import android.content.SharedPreferences;

import org.xml.sax.Attributes;

/**
 * Keeps ";"-separated click and show id lists in prefs and removes the part that the server has
 * acknowledged.
 */
public class ClickTrackingParser extends CmsClient {
	SharedPreferences prefs2;
	SharedPreferences.Editor prefsEditor;
	String clickPrefix;
	String showPrefix;
	String clickPlacementPrefix;
	String showPlacementPrefix;
	boolean initialized = false;

	public ClickTrackingParser(Context context) {
		super(context);
		prefs2 = context.getSharedPreferences(
				"com.cms.kovacnica", Context.MODE_PRIVATE);
		prefsEditor = prefs2.edit();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		super.startElement(namespaceURI, localName, qName, atts);
		// A message without a status attribute makes getValue return null and the call throws.
		if (localName.equalsIgnoreCase("message")
				&& atts.getValue("status").equalsIgnoreCase("YES")) {
			// click tracking
			prefsEditor
					.putString(
							"com.cms.kovacnica.click",
							prefs2.getString("com.cms.kovacnica.click",
									"").replaceFirst(clickPrefix, ""));
			// replaceFirst takes its first argument as a regex, so ids with regex metacharacters
			// may fail to match or throw PatternSyntaxException.
			prefsEditor.putString(
					"com.cms.kovacnica.click.placement",
					prefs2.getString(
							"com.cms.kovacnica.click.placement",
							"").replaceFirst(clickPlacementPrefix, ""));
			// show tracking
			prefsEditor
					.putString(
							"com.cms.kovacnica.show",
							prefs2.getString("com.cms.kovacnica.show",
									"").replaceFirst(showPrefix, ""));
			prefsEditor.putString(
					"com.cms.kovacnica.show.placement",
					prefs2.getString(
							"com.cms.kovacnica.show.placement",
							"").replaceFirst(showPlacementPrefix, ""));
			prefsEditor.commit();
		}
	}

	// appends click and show ad ids to the ";"-separated lists kept in prefs
	public void recordClickAndShow(String clickAdId,
			String clickPlacementAdId, String showAdId,
			String showPlacementAdId) {
		// click data
		String clickPrefixI = prefs2.getString(
				"com.cms.kovacnica.click", "");
		// Empty ids are skipped, so no empty entries or stray separators are added.
		if (clickAdId.length() > 0) {
			if (clickPrefixI.length() > 0)
				clickPrefixI = clickPrefixI + ";";
			clickPrefixI = clickPrefixI + clickAdId;
			prefsEditor
					.putString("com.cms.kovacnica.click", clickPrefixI)
					.commit();

			String allClick = prefs2.getString(
					"com.cms.kovacnica.alladdclick", "");
			if (allClick.length() > 0)
				allClick = allClick + ";";
			// ids are matched whole, between ";" separators.
			if (!(";" + allClick).contains(";" + clickAdId + ";")) {
				allClick = allClick + clickAdId;
				prefsEditor.putString("com.cms.kovacnica.alladdclick",
						allClick).commit();
			}
		}
		String clickPlacementPrefixI = prefs2.getString(
				"com.cms.kovacnica.click.placement", "");
		// click placement data
		if (clickPlacementAdId.length() > 0) {
			if (clickPlacementPrefixI.length() > 0)
				clickPlacementPrefixI = clickPlacementPrefixI + ";";
			clickPlacementPrefixI = clickPlacementPrefixI
					+ clickPlacementAdId;
			prefsEditor.putString("com.cms.kovacnica.click.placement",
					clickPlacementPrefixI).commit();
		}
		// show data
		String showPrefixI = prefs2.getString("com.cms.kovacnica.show",
				"");
		if (showAdId.length() > 0) {
			if (showPrefixI.length() > 0)
				showPrefixI = showPrefixI + ";";
			showPrefixI = showPrefixI + showAdId;
			prefsEditor.putString("com.cms.kovacnica.show", showPrefixI)
					.commit();
		}
		String showPlacementPrefixI = prefs2.getString(
				"com.cms.kovacnica.show.placement", "");
		// show placement data
		if (showPlacementAdId.length() > 0) {
			if (showPlacementPrefixI.length() > 0)
				showPlacementPrefixI = showPlacementPrefixI
						+ ";";
			showPlacementPrefixI = showPlacementPrefixI
					+ showPlacementAdId;
			prefsEditor.putString("com.cms.kovacnica.show.placement",
					showPlacementPrefixI).commit();
		}
		// On the first call only, the current lists are remembered as prefixes; they stay in the
		// prefs until the acknowledgement removes them.
		if (!initialized) {
			initialized = true;
			clickPrefix = clickPrefixI;
			clickPlacementPrefix = clickPlacementPrefixI;
			showPrefix = showPrefixI;
			showPlacementPrefix = showPlacementPrefixI;
		}
	}
}
