/*
 * Serves a pool of promo items as banner, sticky, interstitial, start and native ads on top of
 * AdProviderBase. setItems filters the pool by a stored country code. loadAdType reads refresh
 * intervals, builds a Handler refresh loop and a 17-second watchdog Timer for banner and sticky
 * ads, then calls loadNext. loadNext drops clicked items, picks the next matching item through
 * nextIndex and runs AdLoadTask, whose background prepareAd downloads or reuses a cached image and
 * fills the per-type link, id and pixel fields. The view getters and showAd read those fields, so
 * they show whatever the last successful prepare stored.
 */
package com.melteVan.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.melteVan.CMSInterstitialActivity;
import com.melteVan.utils.DeviceIdentifier;
import com.melteVan.customComponents.BannerView;
import com.melteVan.customComponents.StickyView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CmsAdManager  extends AdProviderBase {

	

	/**
	 * Candidate items. setItems filters them and removeClickedItems shrinks them. The per-type
	 * cursors below index into this list.
	 */
	ArrayList<PromoLink> items=new ArrayList<PromoLink>();
	/**
	 * Banner rotation cursor. At -1 nothing has been picked yet, so the first nextIndex step lands
	 * on index 0.
	 */
	int bannerIndex=-1;
	
	BannerView bannerView;
	Runnable bannerRefreshTask;
	Handler bannerHandler=null;
	/**
	 * Banner refresh period in milliseconds, 10 seconds unless loadAdType finds a provider
	 * parameter.
	 */
	int bannerIntervalMs=1000*10;
	/**
	 * Watchdog that reports banner failure if no load result arrives in time. onPostExecute
	 * cancels it, and so does loadNext when the pool is empty.
	 */
	Timer bannerTimer;
	
	int stickyIndex=-1;
	StickyView stickyView;
	Runnable stickyRefreshTask;
	Handler stickyHandler=null;
	/**
	 * Sticky refresh period, 20 seconds by default. It can be overridden the same way as the
	 * banner period.
	 */
	int stickyIntervalMs=1000*20;
	Timer stickyTimer;


	int interstitialIndex=-1;


	/**
	 * Unlike the other cursors this starts at 0, so with three items the first type 6 lookup
	 * checks index (0+1)%3 = 1 before index 0.
	 */
	int startIndex=0;

	// Loads failed in a row, by ad type.
	int[] failedLoads=new int[7];
	
	Context context;

	/**
	 * Screen density handed to the views. The constructor scales it up for large screens.
	 */
	float densityScale;

	/**
	 * Upper bound on the list positions getNativeAds scans. It counts positions, not matches.
	 */
	int maxItems=10;
	
	 SharedPreferences prefs;
	 SharedPreferences.Editor prefsEditor;
	 String cacheDir;
	 
	 /**
	  * The context is cast to Activity to read the display, so it must be an Activity.
	  */
	 public CmsAdManager(Context context) {
		super(context);
		
		this.context=context;
		DisplayMetrics metrics = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    // Diagonal size in inches, from the pixel dimensions over the dpi. For example, 1080x1920
	    // at 480 dpi gives sqrt(4852800) ≈ 2203 / 480 ≈ 4.6 inches, so the density stays unscaled.
	    double screenInches = Math.sqrt(metrics.widthPixels*metrics.widthPixels + metrics.heightPixels*metrics.heightPixels)
	    		/ metrics.densityDpi;
		
		densityScale = context.getResources().getDisplayMetrics().density;
	
		// ako je veliki ekran postavimo gustinu piksela da bude 2x
		if(screenInches>9)
			densityScale=densityScale*2;
		else if(screenInches>=6)
			densityScale=(float) (densityScale*1.5);
		
		// Preferences that hold the country code, the clicked ids and the image cache metadata
		// written by prepareAd.
		prefs=context.getSharedPreferences ("com.cms.kovacnica", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		cacheDir=DeviceIdentifier.getCacheDir(context);
		
	}
	
	/**
	 * Replaces the pool with the given list and removes disallowed items from that same list in
	 * place, so the caller's list changes too. A null or empty list is stored without filtering.
	 */
	public void setItems(ArrayList<PromoLink> items)
	{
		this.items=items;
		if(items!=null && items.size()>0)
		{
			// With no stored country, only items whose targeting contains the worldwide code
			// survive.
			String country=prefs.getString("com.cms.kovacnica.country", null);
			Iterator<PromoLink> iter = items.iterator();
			while (iter.hasNext()) {
				 PromoLink item = iter.next();
				 if(!isCountryAllowed(country,item.getLocation()))
				 {
					 iter.remove();
				 }
				}	
		}
	}
	
	/**
	 * A list containing "WW" anywhere allows every country. Otherwise the comma-separated codes
	 * are compared case-insensitively and without trimming. For example, "RS,HR" with "hr" returns
	 * true, while "RS, HR" does not match "HR". Null targeting, or a null country without "WW",
	 * returns false.
	 */
	private boolean isCountryAllowed(String currentCountryCode, String adTargetingCodes)
	{
		boolean allowed = false;
		
		if (adTargetingCodes != null)
		{
			if (adTargetingCodes.contains("WW"))
				allowed = true;
			else if(currentCountryCode != null)
			{		
				try {
					String[] splittedTargets = adTargetingCodes.split(",");
					
					for (int i = 0; i < splittedTargets.length; i++)
					{
						if (splittedTargets[i].equalsIgnoreCase(currentCountryCode))
							return true;
					}
				} catch (NullPointerException ex) {
					return allowed;			
				}
			}
		}
		return allowed;
	}
	
	/**
	 * Sets up one ad type and starts its first load. Types 1 and 5 also get a self-reposting
	 * refresh task and a watchdog. Type 4 may change maxItems.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void loadAdType(Context context,int adType)
	{
		super.loadAdType(context, adType);
		if(adType==1)
		{	
			try {

				// The parameter is chosen by provider subclass and given in seconds, so "30"
				// becomes 30000 ms. Empty or "0" keeps the current value. A non-numeric value is
				// caught and also keeps it.
				if (this instanceof DefaultAdProviderA && !this.getParam("186").equalsIgnoreCase("") && !this.getParam("186").equalsIgnoreCase("0"))
					bannerIntervalMs = Integer.valueOf(this.getParam("186")).intValue() * 1000;
				else if (this instanceof DefaultAdProviderC && !this.getParam("189").equalsIgnoreCase("") && !this.getParam("189").equalsIgnoreCase("0"))
					bannerIntervalMs = Integer.valueOf(this.getParam("189")).intValue() * 1000;
				else if (this instanceof DefaultAdProviderB && !this.getParam("191").equalsIgnoreCase("") && !this.getParam("191").equalsIgnoreCase("0"))
					bannerIntervalMs = Integer.valueOf(this.getParam("191")).intValue() * 1000;
			} catch (NumberFormatException ex) {
			
			}
			
			// new Handler() binds to the calling thread's Looper, so the refresh task later runs
			// on that thread.
			bannerHandler = new Handler();
			bannerRefreshTask = new Runnable() {

				@SuppressWarnings("unused")
				@Override
				public void run() {

					// Each tick shows the ad prepared earlier, then starts preparing the next one
					// for the following tick.
					startBanner();
					loadNext(1);

					if (bannerRefreshTask!=null && bannerHandler!=null) {
						bannerHandler.postDelayed(bannerRefreshTask,
								bannerIntervalMs);
					}
				}
			};

			// Cancels any earlier watchdog so a repeated loadAdType leaves only one running.
			if (bannerTimer != null) {
				bannerTimer.cancel();
				bannerTimer = null;
			}

			 bannerTimer = new Timer();
			@SuppressWarnings("unused")
			TimerTask task = new TimerTask() {

				@SuppressWarnings("unused")
				@Override
				public void run() {

					// timer istekao prijavimo da BANNER nije uspesno ucitao

					setTypeStatus(1, false);
				}

			};
			// The TimerTask runs on the Timer's own thread after 17 seconds, so setTypeStatus is
			// called off the main thread in that case.
			if (bannerTimer != null && task != null)
				bannerTimer.schedule(task, 1000 * 17);
		}else if(adType==5)
		{
			
			try {

				if (this instanceof DefaultAdProviderA && !this.getParam("196").equalsIgnoreCase("") && !this.getParam("196").equalsIgnoreCase("0"))
					stickyIntervalMs = Integer.valueOf(this.getParam("196")).intValue() * 1000;
				else if (this instanceof DefaultAdProviderC && !this.getParam("197").equalsIgnoreCase("") && !this.getParam("197").equalsIgnoreCase("0"))
					stickyIntervalMs = Integer.valueOf(this.getParam("197")).intValue() * 1000;
				else if (this instanceof DefaultAdProviderB && !this.getParam("195").equalsIgnoreCase("") && !this.getParam("195").equalsIgnoreCase("0"))
					stickyIntervalMs = Integer.valueOf(this.getParam("195")).intValue() * 1000;
			} catch (NumberFormatException ex) {
			
			}
			
			stickyHandler = new Handler();
			stickyRefreshTask = new Runnable() {

				@SuppressWarnings("unused")
				@Override
				public void run() {

					startSticky();
					loadNext(5);

					if (stickyRefreshTask!=null && stickyHandler!=null) {
						stickyHandler.postDelayed(stickyRefreshTask,
								stickyIntervalMs);
					}
				}
			};

			if (stickyTimer != null) {
				stickyTimer.cancel();
				stickyTimer = null;
			}
			
			stickyTimer = new Timer();
			@SuppressWarnings("unused")
			TimerTask task = new TimerTask() {

				@SuppressWarnings("unused")
				@Override
				public void run() {

					// timer istekao prijavimo da STICKY nije uspesno ucitao

					setTypeStatus(5, false);
				}

			};
			if (stickyTimer != null && task != null)
				stickyTimer.schedule(task, 1000 * 17);
		}else if(adType==4 && this instanceof DefaultAdProviderC){
			
			// These values are item counts, used as they are, with no seconds scaling.
			if (this instanceof DefaultAdProviderA && !this.getParam("183").equalsIgnoreCase("") && !this.getParam("183").equalsIgnoreCase("0"))
				maxItems = Integer.valueOf(this.getParam("183"));
			else if (this instanceof DefaultAdProviderC && !this.getParam("182").equalsIgnoreCase("") && !this.getParam("182").equalsIgnoreCase("0"))
				maxItems = Integer.valueOf(this.getParam("182"));
			else if(this instanceof DefaultAdProviderB && !this.getParam("184").equalsIgnoreCase("") && !this.getParam("184").equalsIgnoreCase("0"))
				maxItems = Integer.valueOf(this.getParam("184"));
		}
		
		
		// Every type starts its first load here. It is marked loaded at once, and the real
		// availability arrives later through setTypeStatus.
		loadNext(adType);
		setTypeLoaded(adType, true);
	}

	/**
	 * Stops both refresh loops and detaches both views so they can be attached again later. The
	 * watchdog timers are left as they are.
	 */
	@Override
	public void onPause(Context context)
	{
		super.onPause(context);
		if(bannerHandler!=null)
			bannerHandler.removeCallbacks(bannerRefreshTask);
		if (bannerView != null && bannerView.getParent() != null) {
			ViewGroup vg = (ViewGroup) bannerView.getParent();
			vg.removeView(bannerView);
		}
		
		if(stickyHandler!=null)
			stickyHandler.removeCallbacks(stickyRefreshTask);
		if (stickyView != null && stickyView.getParent() != null) {
			ViewGroup vg = (ViewGroup) stickyView.getParent();
			vg.removeView(stickyView);
		}
	}
	@Override
	public void onResume(Context context)
	{
		super.onResume(context);
		// Keeps the newest Activity so views built later use it.
		this.context=context;
	}

	/**
	 * Builds the sticky view once and afterwards reinitialises it with the latest prepared sticky
	 * fields. Closing it stops the refresh loop, detaches the view and reports type 5 unavailable.
	 */
	private void startSticky()
	{
		if(stickyView==null)
		{
			stickyView=new StickyView(context,densityScale,stickyImagePath,stickyLink,stickyId,new StickyView.OnCloseListener()
			{

				@Override
				public void onClose() {
					if(stickyHandler!=null)
						stickyHandler.removeCallbacks(stickyRefreshTask);
					
					if(stickyView!=null && stickyView.getParent()!=null)
					{
						ViewGroup vg=(ViewGroup)stickyView.getParent();
						vg.removeView(stickyView);
					}
					setTypeStatus(5,false);
				}
				
			});
		}else
		{
			stickyView.removeAllViews();
			stickyView.init(context,densityScale,stickyImagePath,stickyLink,stickyId);
		}
		stickyView.show(context,stickyPixel);
		

	}
	
	/**
	 * Builds the banner view once and afterwards clears and reinitialises it. Both pixel arguments
	 * come from the same getTrackingPixel value set in prepareAd.
	 */
	private void startBanner()
	{
		if(bannerView==null)
		{
			bannerView=new BannerView(context,densityScale,bannerExtra,bannerImagePath,bannerLink,bannerId,bannerPixel);
		}else
		{
			bannerView.removeAllViews();
			bannerView.init(context,densityScale,bannerExtra,bannerImagePath,bannerLink,bannerId,bannerPixel);
		}
		bannerView.show(context,bannerShowPixel);
	}
	
	/**
	 * Starts loading the next ad of a type. Type 4 needs no download. Other types run AdLoadTask,
	 * whose onPostExecute may call back here to try another item.
	 */
	private void loadNext(int adType)
	{
		
		// Clicked items are removed first, so the size check below sees the current pool.
		removeClickedItems();
		
		// With no items left, the watchdog is stopped and failure is reported. A Handler refresh
		// loop already posted keeps reposting itself.
		if(items.size()==0)// nema vise reklama u pool-u
		{
			if(adType==1 && bannerTimer!=null)
			{
				bannerTimer.cancel();
				bannerTimer=null;
			}
			if(adType==5 && stickyTimer!=null)
			{
				stickyTimer.cancel();
				stickyTimer=null;
			}
			setTypeStatus(adType, false);
		}else if(adType!=4)
		{
			
			int itemIndex=nextIndex(adType);
			if(itemIndex!=-1)
			{
				// From Honeycomb on, plain execute is serial, so the thread pool lets banner and
				// sticky loads run side by side.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new AdLoadTask(itemIndex,adType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new AdLoadTask(itemIndex,adType).execute();
			}else
				setTypeStatus(adType, false);
		}else
		{
			// native oglas
			setTypeStatus(4,true);
		}
	}
	
	/**
	 * Advances the cursor for the type round-robin, taking at most items.size() steps, until it
	 * hits an item that supports the type. For example, with 4 items, bannerIndex 2, item 3
	 * lacking type 1 and item 0 having it, the cursor goes 3 then 0 and 0 is returned. If nothing
	 * matches, the cursor resets to -1 and -1 is returned.
	 */
	public int nextIndex(int adType)
	{
		boolean found=false;
		int itemLength=items.size();
		// itemLength is captured once, while the loop bound rereads the size. A type outside 1, 2,
		// 5 and 6 leaves currentIndex at -1 and ends with -1.
		for(int i=0;i<items.size() && items.size()>0;i++)
		{
			int currentIndex=-1;
			switch(adType)
			{
			case 1:
				bannerIndex=(bannerIndex+1)%itemLength;
				currentIndex=bannerIndex;
				break;
			case 2:
				interstitialIndex=(interstitialIndex+1)%itemLength;
				currentIndex=interstitialIndex;
				break;
			case 5:
				stickyIndex=(stickyIndex+1)%itemLength;
				currentIndex=stickyIndex;
				break;
			case 6:
				startIndex=(startIndex+1)%itemLength;
				currentIndex=startIndex;
				break;
			}
			// za slucaj da se rukuje nestabilnim podacima
			if(currentIndex<items.size() && currentIndex>-1)
			{
				if(items.get(currentIndex).getAdTypes().contains(adType))
				{
					found=true;
					break;
				}	
			}
		}

		// Resetting to -1 makes the next search start again from index 0.
		if(!found)
		{
			switch(adType)
			{
				case 1:
					bannerIndex=-1;
					break;
				case 2:
					interstitialIndex=-1;
					break;
				case 5:
					stickyIndex=-1;
					break;
				case 6:
					startIndex=-1;
					break;
			}
		}
		
		switch(adType)
		{
			case 1:
				return bannerIndex;
			case 2:
				return interstitialIndex;
			case 5:
				return stickyIndex;
			case 6:
				return startIndex;
			default:
				return -1;
		}
	}
	
	/**
	 * Reads semicolon-separated clicked ids and removes, for each id, the first item whose id
	 * matches case-insensitively. Duplicate items sharing an id lose only one copy per listed id.
	 */
	private void removeClickedItems()
	{		
		String clickedIds = prefs.getString("com.cms.kovacnica.alladdclick", "");
		if(clickedIds.length() > 0 && items.size() > 0)
		{
			String[] clickedIdList = clickedIds.split(";");
			for (int i = 0; i < clickedIdList.length; i++)
			{
				for (int j = 0; j < items.size(); j++)
				{
					if (clickedIdList[i].equalsIgnoreCase(items.get(j).getAdId()))
					{
						items.remove(j);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The ad fields below are written by prepareAd on a pool thread and read on the main thread by
	 * the views and by showAd.
	 */
	String bannerLink;
	String bannerExtra;
	String bannerImagePath;
	String bannerId;
	String bannerShowPixel;
	
	String interstitialLink;
	String interstitialExtra;
	String interstitialImagePath;
	String interstitialId;
	
	String startLink;
	String startExtra;
	String startImagePath;
	String startId;
	
	String stickyLink;
	String stickyExtra;
	String stickyImagePath;
	String stickyId;
	
	String bannerPixel;
	String interstitialPixel;
	String startPixel;
	String stickyPixel;
	
	/**
	 * Prepares one item for one type. It returns 1 once an image file path and the link fields are
	 * set, and 0 on a missing image, a short list or a caught exception.
	 */
	private int prepareAd(int adType,int itemIndex)
	{		
		// Rechecks the index, because the pool may have shrunk between queuing the task and
		// running it.
		if(items.size()>itemIndex && items.get(itemIndex).getAdTypes().contains(adType))
		{
			
			PromoLink currentItem=items.get(itemIndex);
			String imagePath="";
			// Interstitial and start ads use a splash image that matches the current orientation.
			// Sticky ads use a gif, and banners use an icon.
			if(adType==2 || adType==6)
			{
				if(context==null)
					return 0;
				
				int orientation=context.getResources().getConfiguration().orientation;
				if(orientation==Configuration.ORIENTATION_PORTRAIT)
					imagePath="splashV";
				else
					imagePath="splashH";
			}else
			{
				if(adType==5)
					imagePath="gif";
				else
					imagePath="icon";
			}
				
				
			// cacheKey combines ad id, image kind and creative index. For example, ad "42", "icon"
			// and index "1" give "42icon1". It names the stored metadata entries.
			String cacheKey="";
			String imagePrefixName="";
			String creativeId="";
			String suffix="";
			try
			{
				cacheKey = currentItem.getAdId()+imagePath;
				
				String imageUrl=null;
				// 0 icon, 1 splashH, 2 splashV, 3 custom1, 4 custom2, 5 gif
				int currentImage=-1;
				imagePrefixName=imagePath;
				switch(imagePath)
				{
				case "splashH":
					currentImage=1;
					break;
					
				case "splashV":
					currentImage=2;
					break;
					
				case "gif":
					currentImage=5;
					break;
					
				case "icon":
					currentImage=0;
					break;
					
				case "custom1":
					currentImage=3;
					break;
					
				case "custom2":
					currentImage=4;
					break;
				}
				
				switch(currentImage)
				{
					case 0:
						if(currentItem.getIconAds().size()>0)
						{
							// The suffix becomes part of the cache key and filename, so each
							// creative of an item has its own cached file.
							creativeId=currentItem.nextIconAd().getFirst();
							suffix=String.valueOf(currentItem.getIconIndex());
							imageUrl=currentItem.nextIconUrl();
						}else
							return 0;
						break;
						
					// A landscape request falls back to portrait splashes when there are none, and
					// a portrait request falls back to landscape.
					case 1:
						if(currentItem.getSplashHAds().size()>0)
						{
							creativeId=currentItem.nextSplashHAd().getFirst();
							suffix=String.valueOf(currentItem.getSplashHIndex());
							imageUrl=currentItem.nextSplashHUrl();
						}else if(currentItem.getSplashVAds().size()>0)
						{
							creativeId=currentItem.nextSplashVAd().getFirst();
							suffix=String.valueOf(currentItem.getSplashVIndex());
							imageUrl=currentItem.nextSplashVUrl();
						}else
							return 0;
						break;
					
					case 2:
						if(currentItem.getSplashVAds().size()>0)
						{
							creativeId=currentItem.nextSplashVAd().getFirst();
							suffix=String.valueOf(currentItem.getSplashVIndex());
							imageUrl=currentItem.nextSplashVUrl();
						}else if(currentItem.getSplashHAds().size()>0)
						{
							creativeId=currentItem.nextSplashHAd().getFirst();
							suffix=String.valueOf(currentItem.getSplashHIndex());
							imageUrl=currentItem.nextSplashHUrl();
						}else
							return 0;
						break;
						
					case 3:
						if(currentItem.getCustom1Ads().size()>0)
						{
							creativeId=currentItem.nextCustom1Ad().getFirst();
							suffix=String.valueOf(currentItem.getCustom1Index());
							imageUrl=currentItem.nextCustom1Url();
						}else
							return 0;
						break;
						
					case 4:
						if(currentItem.getCustom2Ads().size()>0)
						{
							creativeId=currentItem.nextCustom2Ad().getFirst();
							suffix=String.valueOf(currentItem.getCustom2Index());
							imageUrl=currentItem.nextCustom2Url();
						}else
							return 0;
						break;
						
					case 5:
						if(currentItem.getGifAds().size()>0)
						{
							creativeId=currentItem.nextGifAd().getFirst();
							suffix=String.valueOf(currentItem.getGifIndex());
							imageUrl=currentItem.nextGifUrl();
						}else
							return 0;
						break;

					default:
						creativeId="";
						suffix="";
						break;
						
				}

				// ako parametar nije prosledjen URL predpostavlja se da nema prikaza na zadatuo poziciju
				if(imageUrl==null)
					return 0;
				if(imageUrl.length()==0)
					return 0;


				cacheKey+=suffix;

				// Connects with a 6 second connect timeout and a 10 second read timeout. An
				// IOException here ends in status 0.
				URL url = new URL(imageUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setConnectTimeout(6000);
				urlConnection.setReadTimeout(10000);
				urlConnection.connect();

				if (urlConnection.getHeaderFields() == null)
					return 0;

				// The Content-Length value is the cache version marker. A missing header counts as
				// "0".
				List<String> lenValue = urlConnection.getHeaderFields().get("content-Length");

				String contentLength = "0";
				if (lenValue != null && !lenValue.isEmpty())
				{
					contentLength = lenValue.get(0);
					if (contentLength == null)
						contentLength = "0";
				}
				
				// A matching stored length reuses the file, rebuilding its name from the stored
				// suffix and extension, which default to "0" and ".png". A never-stored key reads
				// as "", which never equals the length, so the file is downloaded.
				boolean isLatest = false;
				String latestContent = prefs.getString(cacheKey, "");
				if (latestContent.equals(contentLength))
				{
					String filename = currentItem.getAdId() + imagePrefixName + prefs.getString("suf." + cacheKey, "0") + prefs.getString("e." + cacheKey, ".png");
					isLatest = true;

					if (adType == 1)
						bannerImagePath = cacheDir + File.separator + filename;
					else if (adType == 2)
						interstitialImagePath = cacheDir + File.separator + filename;
					else if (adType == 6)
						startImagePath = cacheDir + File.separator + filename;
					else if (adType == 5)
						stickyImagePath = cacheDir + File.separator + filename;
				}

				if (!isLatest)
				{
					if (urlConnection != null && urlConnection.getContentType() != null)
					{
						// The extension is the content type after its last slash, so "image/jpeg"
						// gives ".jpeg". Anything else, such as "image/webp" or a type carrying
						// parameters, becomes ".png".
						String sub = urlConnection.getContentType().substring(urlConnection.getContentType().lastIndexOf('/') + 1, urlConnection.getContentType().length());
						String suffixWithDot = "." + sub;
						if (!Arrays.asList(".png", ".jpg", ".jpeg", ".gif").contains(suffixWithDot.toLowerCase()))
							suffixWithDot = ".png";

						String filename = currentItem.getAdId() + imagePrefixName + suffix + suffixWithDot;

						if (adType == 1)
							bannerImagePath = cacheDir + File.separator + filename;
						else if (adType == 2)
							interstitialImagePath = cacheDir + File.separator + filename;
						else if (adType == 6)
							startImagePath = cacheDir + File.separator + filename;
						else if (adType == 5)
							stickyImagePath = cacheDir + File.separator + filename;

						// Streams the body in 1 KB chunks. Both streams are closed in finally even
						// if reading fails.
						FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
						InputStream is = null;
						try
						{
							is = urlConnection.getInputStream();
							byte[] buf = new byte[1024];
							int count = 0;

							while ((count = is.read(buf)) > 0)
							{
								fos.write(buf, 0, count);
							}
						} finally
						{
							if (fos != null) fos.close();
							if (is != null) is.close();
						}

						// The metadata is committed only after the file is fully written, so a
						// failed download leaves the earlier entries unchanged.
						prefsEditor.putString("e." + cacheKey, suffixWithDot);
						prefsEditor.putString("suf." + cacheKey, suffix);
						prefsEditor.putString(cacheKey, contentLength);
						prefsEditor.commit();
					}
				}
				// A cache hit leaves the body unread, so the connection is let go here.
				urlConnection.disconnect();
				
				// The link, extra, id and pixel fields for the type are updated only on this
				// successful path.
				if(adType==1)
				{
					bannerLink=currentItem.buildUrl(context,"banner",creativeId);
					bannerExtra=currentItem.getLastCreativeId();
					bannerId=currentItem.getAdId();
					bannerShowPixel=currentItem.getTrackingPixel();
					bannerPixel=currentItem.getTrackingPixel();
				}else if(adType==2)
				{
					interstitialLink=currentItem.buildUrl(context,"interstitial",creativeId);
					interstitialExtra=currentItem.getLastCreativeId();
					interstitialId=currentItem.getAdId();
					interstitialPixel=currentItem.getTrackingPixel();
				}else if(adType==6)
				{
					startLink=currentItem.buildUrl(context,"startInterstitial",creativeId);
					startExtra=currentItem.getLastCreativeId();
					startId=currentItem.getAdId();
					startPixel=currentItem.getTrackingPixel();
				}else if(adType==5)
				{
					stickyLink=currentItem.buildUrl(context,"sticky",creativeId);
					stickyExtra=currentItem.getLastCreativeId();
					stickyId=currentItem.getAdId();
					stickyPixel=currentItem.getTrackingPixel();
					
				}
				
				return 1;
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				 
			} catch (IOException e) {
				e.printStackTrace();				
			}catch (IndexOutOfBoundsException ex) {
				
			} catch (NullPointerException ex) {	
			}
			
			return 0;
		}else
			return 0;
	}

	/**
	 * Rebuilds the sticky view from the latest prepared fields, shows it with its pixel and
	 * reports the show for the action.
	 */
	@Override
	public void onPrepare(Context context,String actionId)
	{
		this.context=context;
		startSticky();
		if(stickyView!=null)
		{
			stickyView.show(context,stickyPixel);
		}	
		sendStickezShow(actionId);
	}
	
	/**
	 * Detaches the sticky view so the caller can attach it, and restarts the refresh loop after 10
	 * ms. It returns null if no sticky view was built yet.
	 */
	@Override
	public ViewGroup getNativeView(Context context,String actionId)
	{
		this.context=context;
		if (stickyView != null && stickyView.getParent() != null)
		{
			ViewGroup vg = (ViewGroup) stickyView.getParent();
			vg.removeView(stickyView);
		}

		if (stickyHandler != null)
		{
			stickyHandler.removeCallbacks(stickyRefreshTask);
			stickyHandler.postDelayed(stickyRefreshTask, 10);
		}
		
		return stickyView;
	}
	
	/**
	 * Builds and shows the banner, detaches it from any earlier parent for the caller to attach,
	 * and restarts the refresh loop after 10 ms.
	 */
	@Override
	public ViewGroup getBannerView(Context context,String actionId)
	{
		this.context=context;
		startBanner();
		if(bannerView!=null)
		{
			bannerView.setActionId(actionId);
			bannerView.show(context,bannerShowPixel);
		}
		if (bannerView != null && bannerView.getParent() != null)
		{
			ViewGroup vg = (ViewGroup) bannerView.getParent();
			vg.removeView(bannerView);
		}
		
		if (bannerHandler != null)
		{
			bannerHandler.removeCallbacks(bannerRefreshTask);
			bannerHandler.postDelayed(bannerRefreshTask, 10);
		}
		return bannerView;
	}
	

	
	/**
	 * Launches the interstitial Activity only when both a link and an image path were prepared.
	 * Either way it then marks type 2 unavailable and preloads the next one.
	 */
	@Override
	public void showAd(Context context,String actionId)
	{
		super.showAd(context, actionId);
			
			if(interstitialLink!=null && interstitialImagePath!=null)
			{
				Intent intent=new Intent(context,CMSInterstitialActivity.class);
				intent.putExtra("cmsFileName", interstitialImagePath);
				intent.putExtra("cmsCampainId", interstitialId);
				intent.putExtra("cmsLink", interstitialLink);
				intent.putExtra("cmsActionId", actionId);
				intent.putExtra("cmsTrackingPixel",interstitialPixel);
				
				context.startActivity(intent);
				sendShowBroadcast();
			}
			
		setTypeStatus(2,false);
		loadNext(2);
		
		
	}
	
	/**
	 * Collects native-capable items among the first maxItems positions. With maxItems 10 and a
	 * native item at position 12, that item is left out. Any exception makes it return null
	 * instead of a list.
	 */
	@Override
	public ArrayList<AdSet> getNativeAds(Context context,String actionId)
	{
		removeClickedItems();
		
		ArrayList<AdSet> resultArray=new ArrayList<AdSet>();
		try{
			
			for(int i=0;i<maxItems && i<items.size();i++)
			{
				PromoLink currentPromo= items.get(i);
				if(currentPromo.getAdTypes().contains(4))
				{
					// PromoLink items are returned directly as AdSet entries.
					resultArray.add(currentPromo);
				}
			}
		}catch(Exception e)	{

			resultArray=null;
		}
		
		return resultArray;
	}
	
	/**
	 * Runs prepareAd for one item and type off the main thread, then settles the type's status and
	 * watchdog on the main thread.
	 */
	class AdLoadTask extends AsyncTask<String, Void, Integer> {
		
		int itemIndex=-1;
		int adType=1;
		
		public AdLoadTask(int itemIndex,int adType)
		{
			this.itemIndex=itemIndex;
			this.adType=adType;
		}
		
		@Override
		protected Integer doInBackground(String... params)
		{
			// A -1 index yields status -1, which onPostExecute treats as a final failure without
			// retrying.
			if(itemIndex!=-1)
				return prepareAd(adType,itemIndex);
			else
				return -1;
		}

		@Override
		protected void onPostExecute(Integer status) {
			
			if(adType==1)
			{
				if(bannerTimer!=null)
				{
					bannerTimer.cancel();
					bannerTimer=null;
				}
					
			}else if(adType==5)
			{
				if(stickyTimer!=null)
				{
					stickyTimer.cancel();
					stickyTimer=null;
				}
			}
			
			// onPostExecute runs on the main thread; the matching watchdog timer is cancelled
			// first so a late timeout cannot report failure after a result arrives. Status 0 moves
			// on to the next item, so failing items are skipped in turn until one loads, nextIndex
			// returns -1, or as many loads in a row as there are items have failed.
			if(status==1)// sledeca reklama uspesno ucitana
			{
				// Success clears the failure run, so later failures count from zero.
				failedLoads[adType]=0;
				setTypeStatus(adType,true);
			}
			else if(status==0 && ++failedLoads[adType]<items.size()) // ucitavanje nije uspelo probaj sa sledecom reklamom
				loadNext(adType);
			else
			{
				// The counter is cleared before reporting failure, so the next load for this type
				// gets a full set of retries.
				failedLoads[adType]=0;
				setTypeStatus(adType, false);
			}
			
		}
	
	}	
}
