/*
 * Finds an upper-case country code, trying the SIM country first, then fetchLocation, whose XML
 * reply sets it through endElement, and finally "WW". The result is saved to preferences when an
 * editor exists.
 */
package com.melteVan.network;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CountryParser extends CmsClient {

	private String countryCode = "";

	public CountryParser(Context context) {
		super(context);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("countryCode")) {
			countryCode = getBuffer().toString().toUpperCase();
			setParsed(true);
		}
	}

	public String detectCountryCode() {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure, such as a missing telephony service, nulls the code so the network
			// lookup is tried.
			countryCode = tm.getSimCountryIso().toUpperCase();
		} catch (Exception e) {
			countryCode = null;
		}
		if (countryCode == null || countryCode.length() == 0)
			fetchLocation();
		// "WW" is the fallback when neither source produced a code.
		if (countryCode == null || countryCode.length() == 0)
			countryCode = "WW";
		if (editor != null)
			editor.putString("com.cms.kovacnica.country", countryCode).apply();
		return countryCode;
	}

}
