/*
 * Keeps one shared instance, created on the first getInstance call, holding a stage counter, a
 * bitmap, a list of ad sets and a string map that putValue and getValue read and write.
 */
package com.cyririx.storage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig {

	public int stage = 1;
	
	public Bitmap bitmap;
	
	HashMap<String, String> values = new HashMap<String, String>();
	
	public ArrayList<com.melteVan.ads.AdSet> nativeAds = new ArrayList<com.melteVan.ads.AdSet>();
	
	private static AppConfig instance = null;
	
	private AppConfig() {
		
	}
	
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	public static boolean enabled = false;
	
	/**
	 * Returns true once the put completes, and false only if the map throws. Putting an existing
	 * key replaces its value.
	 */
	public boolean putValue(String key, String value) {
		try {
			values.put(key, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public String getValue(String key) {
		return values.get(key);
	}
	
}
