/*
 * Process-wide startup: before any screen opens it measures the display into static fields that
 * other code reads, registers ad test devices, initializes AdConfig from string resources and sets
 * up the shared ImageLoader. computeScreenSize fills density, screenWidth, screenHeight and
 * diagonalInches as side effects and returns a separately computed diagonal that is stored in
 * screenInches. attachBaseContext installs MultiDex before onCreate runs.
 */
package com.cyririx;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.facebook.ads.AdSettings;
import com.hdFunnyFaceChanger.R;
import com.melteVan.AdConfig;
import com.melteVan.util.DeviceInfo;

public class UIApplication extends Application {

   /**
    * Display density, scaled up on large screens by computeScreenSize; it stays 0 until onCreate
    * has run.
    */
   public static float density;
    public static float screenWidth;
   public static float screenHeight;

    public static double  screenInches;
    public static double  diagonalInches;

    @Override
    public void onCreate() {
        super.onCreate();

        //configure global static fields, such as screenWidth, screenHeight etc...
        screenInches = computeScreenSize(getApplicationContext());


      //  add test devices for facebook ads
 AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
 AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
 AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
 AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
 AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
 AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
 AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
 AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
 AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");



        //cms initialize
        if(getString(R.string.fbStartInterEmbed).equalsIgnoreCase("0")&&!DeviceInfo.isReleaseBuild(this)){
            //no embed number inserted for start interstitial ad
            Toast.makeText(this, Html.fromHtml("<big><b>CMS START INTERSTITIAL WARNING!</b></big><br /><br /> Niste uneli broj za fbStartInterEmbed koji se nalazi u strings.xml !!!"), Toast.LENGTH_LONG).show();
        }
        // A value of 0 for fbStartInterEmbed only raises the warning toast in non-release builds.
        // The string flags are compared case-insensitively to YES, so any other value turns that
        // option off.
        AdConfig.init(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.fbStartInterEmbed), getString(R.string.appLovinStartInterEmbed),
                getString(R.string.crossPromotion).equalsIgnoreCase("YES"));


        initImageLoader();

    }

    private void initImageLoader()
    {


            // EXACTLY decodes images scaled down to the target size, and RGB_565 uses two bytes
            // per pixel instead of four.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .build();
            ImageLoader.getInstance().init(config);
        }



    public static double computeScreenSize(Context context){

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double widthPixels = dm.widthPixels;
        double heightPixels = dm.heightPixels;

        //metar preko screen resolution
        //dpi je ppi == pikseli po inch-u

        int dpi = dm.densityDpi;

        // dpi is an int but the pixel counts are doubles, so the division is floating: 1080x1920
        // at 480 dpi gives 2.25 and 4.0 inches, and the diagonal sqrt(5.0625 + 16) ≈ 4.59.
        double widthInchesSquared = Math.pow(widthPixels/dpi, 2);
        double heightInchesSquared = Math.pow(heightPixels/dpi, 2);

        double screenInches = Math.sqrt(widthInchesSquared + heightInchesSquared);



        //metar diagonalu direktno preko display metrics
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The same formula applied to the resources' DisplayMetrics; this result, not the returned
        // one, drives the density scaling below.
        UIApplication.diagonalInches = Math.sqrt(metrics.widthPixels*metrics.widthPixels+ metrics.heightPixels*metrics.heightPixels)/ metrics.densityDpi;


        UIApplication.density = metrics.density;


        // Density is doubled above 9 inches and raised by half above 6, e.g. 2.0 on a 7-inch
        // diagonal becomes 3.0; 6 inches or less keeps the system value.
        if(UIApplication.diagonalInches>9)
            UIApplication.density = UIApplication.density * 2;
        else if(UIApplication.diagonalInches>6)
            UIApplication.density = (float)( UIApplication.density * 1.5);


        display = wm.getDefaultDisplay();
        // Raw display size in pixels, read through the older getWidth and getHeight accessors.
        UIApplication.screenWidth = display.getWidth();  // deprecated
        UIApplication.screenHeight = display.getHeight();  // deprecated




        // Only the Display-based diagonal is returned; diagonalInches is set as a side effect.
        return screenInches;

    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // load on devices without native multidex support.
        MultiDex.install(this);
    }
}
