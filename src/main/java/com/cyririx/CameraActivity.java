/*
 * Runs a portrait camera screen that lays a chosen skin image over a live camera preview and lets
 * the user cycle skins, swap between the back and front camera, and take a picture once storage
 * permission is granted. onCreate calls initViews, which loads the skin list, decodes the current
 * skin and creates the preview and button overlay. It then stacks the preview and skin view in
 * contentLayout and puts the overlay above them. Static fields such as cameraId, skinIndex,
 * capturing, paused and preview carry state between callbacks. onPause releases the camera, and
 * onResume reopens it through openCamera and then resumeCamera, which rebuilds the camera and skin
 * only after a pause. Banner and sticky ad callbacks place ad views into containers from the
 * overlay layout.
 */
package com.cyririx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hdFunnyFaceChanger.R;
import com.melteVan.AdConfig;
import com.melteVan.CmsActivity;
import com.cyririx.storage.AppConfig;
import com.cyririx.customComponents.ScaledStickerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CameraActivity extends CmsActivity implements View.OnClickListener, PhotoHandler.PhotoHost {
	
	public static float uiScaleX = 1.0f;
	public static float uiScaleY = 1.0f;
	
	static int screenWidth;						// current device screen width
	static int screenHeight;					// current device screen height

	public static String imagePath = null;

	public static Display display;
	
	/**
	 * One-based index of the skin shown, resolved as the drawable "skin"+index or its "_locked"
	 * variant; nextSkin and previousSkin wrap it between 1 and skinCount, and onPause puts it back
	 * to 1 when the activity finishes.
	 */
	static int skinIndex = 1;
	
	public static com.cyririx.customComponents.CameraPreview preview;
	
	public static RelativeLayout rootLayout;		// main layout of program
	public static RelativeLayout contentLayout;	// layout that holds the camera preview and the skin
	static ScaledStickerView skinView;
	Bitmap skinBitmap;							// current skin selected
	
	/**
	 * Id given to Camera.open: 0, or the first front-facing id chosen by flipCamera; it is reset
	 * to 0 when the activity finishes.
	 */
	public static int cameraId;
	public static boolean cameraFlipped;	// true if the camera is flipped (front <-> back)
	
	LinearLayout overlayLayout;
    LayoutInflater inflater = null;
    
    public ArrayList<Integer> skinResIds;
    public ArrayList<String> skinNames;
    
    private ImageView swapCameraButton;
	private ImageView prevButton;
	private ImageView nextButton;
	/**
	 * Set when onPause runs without finishing; resumeCamera does its rebuild only while this is
	 * true.
	 */
	public static boolean paused = false;

	/**
	 * Set after a picture is requested; onClick ignores capture taps while it is true, and
	 * permission results, activity results and a successful reopen clear it.
	 */
	public static boolean capturing = false;

	public static boolean previewRunning = false;

	/**
	 * Size of skinResIds, e.g. drawables skin1, skin2 and skin3_locked give 3; it is the upper
	 * bound for skinIndex.
	 */
	public static int skinCount;
	
	public static int bannerHeight = 0;
	RelativeLayout adContainer;
	ImageView captureButton;
	public static ProgressDialog progressDialog;
	public CameraActivity thisActivity;

	/**
	 * Display density, scaled in onCreate by 2 on screens over 9 inches and by 1.5 on screens over
	 * 6 inches.
	 */
	static float density;		// display density scale
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each flag is true only when its string resource equals "YES", ignoring case.
		AdConfig.init(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.fbStartInterEmbed), getString(R.string.appLovinStartInterEmbed), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));
		thisActivity = this;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		capturing = false;

		
		// Get the screen density
		density = getResources().getDisplayMetrics().density;  // cache this value
		
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		int densityDpi = metrics.densityDpi;
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		
		// initViews must run before the layout below is built, since it creates preview and
		// skinBitmap, which are used a few lines later.
		initViews();
		
    	// Diagonal in inches, e.g. 1080x1920 at 480 dpi: sqrt(1080²+1920²) ≈ 2202.9 px, / 480 ≈
    	// 4.6 inches, so density stays as is; 1600x2560 at 320 dpi gives ≈ 9.4 inches and doubles
    	// it.
    	double diagonalPixels = Math.sqrt(widthPixels * widthPixels + heightPixels * heightPixels);
    	double inches =  (diagonalPixels / densityDpi);

		if (inches > 9)
		{
			density *= 2;
		}
		else if (inches > 6)
		{
			density *= 1.5;
		}

		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The root gets no id here, so a tap on it matches none of the button branches in onClick
		// and does nothing.
		rootLayout.setOnClickListener(this);

		skinView = new ScaledStickerView(this, skinBitmap);

		// Child order sets the drawing order: the preview first, an empty layout, then the skin
		// view on top.
		contentLayout = new RelativeLayout(this);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout.addView(preview);
		RelativeLayout tmp=new RelativeLayout(this);
		tmp.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout.addView(tmp);
		RelativeLayout.LayoutParams skinParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		skinView.setLayoutParams(skinParams);
		contentLayout.addView(skinView);

		rootLayout.addView(contentLayout);

		// Replaces the params set above with a new instance that has no rules, so the skin view
		// keeps WRAP_CONTENT size and is not centered.
		RelativeLayout.LayoutParams skinParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		skinView.setLayoutParams(skinParams2);

		setContentView(rootLayout);
		// The overlay is added as a second content view that fills the window, so its buttons draw
		// above the preview and the skin.
		addContentView(overlayLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Runs on every focus change and puts back plain params, which drops the CENTER_HORIZONTAL
		// rule that nextSkin adds.
		RelativeLayout.LayoutParams skinParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		skinView.setLayoutParams(skinParams);
		super.onWindowFocusChanged(hasFocus);
	}
	
	public void loadSkins(String skinNamePrefix)
	{
		// Each public field of R.drawable whose name starts with the prefix counts as
		// one skin, locked variants included. An unknown name gives id 0, and that id is still
		// added.
		Class drawables = R.drawable.class;

		Field[] fields = drawables.getFields();
		// Both lists are rebuilt on each call and filled in the same loop, so a name and its id
		// share one index.
		skinResIds = new ArrayList<Integer>();
		skinNames = new ArrayList<String>();
		for(Field f : fields){
			if(f.getName().startsWith(skinNamePrefix))
			{
				int id = getResources().getIdentifier(f.getName(), "drawable", getPackageName());
				skinNames.add(f.getName());
				skinResIds.add(id);
			}
		}

	}
	
	/**
	 * Called when the activity is created. Loads the skins and sets OnClick listeners for the corresponding buttons.
	 */
	private void initViews()
    {
		
		loadSkins("skin");
		// skinCount comes from the loaded list, not from the numbered names, so locked variants
		// raise it too.
		skinCount = skinResIds.size();


		// E.g. skinIndex 3 looks up "skin3" first, then "skin3_locked" if that id is 0.
		int skinId = getResources().getIdentifier("skin" + String.valueOf(skinIndex), "drawable", getPackageName());
		// fall back to the locked variant of the skin
		if (skinId == 0)
		{
			skinId = getResources().getIdentifier("skin" + String.valueOf(skinIndex) + "_locked", "drawable", getPackageName());
		}

		skinBitmap = BitmapFactory.decodeResource(getResources(), skinId);

		// The preview must exist before onCreate adds it to contentLayout.
		preview = new com.cyririx.customComponents.CameraPreview(this, thisActivity);


		overlayLayout = new LinearLayout(this);
		inflater = LayoutInflater.from(getBaseContext());
        // Inflated with no parent; the fill-parent params are supplied when it is added to
        // overlayLayout.
        View overlayView = inflater.inflate(R.layout.overlay_skin, null);

        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        overlayLayout.addView(overlayView, layoutParamsControl);

        nextButton = overlayView.findViewById(R.id.NextImageView);
		nextButton.setOnClickListener(this);

		prevButton = overlayView.findViewById(R.id.PrevImageView);
		prevButton.setOnClickListener(this);

		swapCameraButton = overlayView.findViewById(R.id.swapCameraImageView);
		swapCameraButton.setOnClickListener(this);

        // One camera hides the swap button. With none the activity finishes, but finish() does not
        // return from this method, so the remaining lookups still run.
        if (Camera.getNumberOfCameras() == 1) {
            swapCameraButton.setVisibility(View.INVISIBLE);
        } else if (Camera.getNumberOfCameras() == 0) {
            finish();
        }

		// Left empty here; onBannerLoaded fills it and onBannerUnavailable hides it.
		adContainer = overlayView.findViewById(R.id.adView);

		captureButton = overlayView.findViewById(R.id.captureButton);
		captureButton.setOnClickListener(this);
    }
	
	/**
	 *  Opens the camera if it was closed and starts capturing
	 */

	private void takePicture()
	{
		// A new dialog is stored in the static field on each capture; it is not shown in this
		// method.
		progressDialog = new ProgressDialog(this);
		// The camera is null after release; openCamera reopens it, and resumeCamera then rebuilds
		// only if the activity was paused.
		if (preview.camera == null)
		{
			if (openCamera(cameraId))
			{
				preview.resumePreview();
				capturing = false;
				resumeCamera();
			}
		}
		preview.takePicture();
		// Blocks further capture taps in onClick until a permission or activity result, or a
		// reopen, clears it.
		capturing = true;

		// Records the skin in use as the stage in the shared AppConfig instance.
		AppConfig.getInstance().stage = skinIndex;
	}

	/**
	 * Handles clicks on the capture, swap camera, next and previous buttons.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.captureButton)
		{
			if (!capturing)
				startCaptureWithPermission();

		}
		else if (v.getId() == swapCameraButton.getId())
		{
			flipCamera();
		}

		else if (v.getId() == nextButton.getId())
		{
			nextSkin();
		}
		else if (v.getId() == prevButton.getId())
		{
			previousSkin();
		}
	}

	public void startCaptureWithPermission()
	{
		// Request code 102 tags the storage request; the answer comes back through
		// onRequestPermissionsResult, which then calls takePicture.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]
					{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
		}
		else
		{
			takePicture();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read. An empty array, as with a cancelled request, skips
		// everything below, including clearing capturing.
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// A grant for 103 starts nothing here; only 102 leads to a capture.
				if (requestCode == 102)
				{
					takePicture();
				}
			}
			else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
			{
				// Denied storage: if a rationale may be shown, a Yes/No dialog asks again with
				// 102; otherwise the dialog offers the app's settings page.
				if (requestCode == 102)
				{
					//Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						//Show an explanation to the user *asynchronously* -- don't block
						//this thread waiting for the user's response! After the user
						//sees the explanation, try again to request the permission.
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.permission_denied));
						alert.setMessage(getString(R.string.permission_storage_save));
						alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								ActivityCompat.requestPermissions(CameraActivity.this, new String[]
										{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
							}
						});

						alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});
						alert.show();
					}
					else
					{
						//Never ask again and handle your app without permission.
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.permission_denied));
						alert.setMessage(getString(R.string.permission_storage_save_settings));
						alert.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent =new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package", getPackageName(), null));
								// Returning from settings arrives in onActivityResult with 102,
								// which checks storage again before capturing.
								startActivityForResult(intent, 102);
							}
						});

						alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});
						alert.show();
					}
				}
				else if(requestCode==103)
				{
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA))
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.permission_denied));
						alert.setMessage(getString(R.string.permission_camera));
						alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								ActivityCompat.requestPermissions(CameraActivity.this, new String[]
										{android.Manifest.permission.CAMERA}, 103);
							}
						});

						alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});
						alert.show();
					}
					else
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.permission_denied));
						alert.setMessage(getString(R.string.permission_camera_settings));
						alert.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent =new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package", getPackageName(), null));
								// Uses 102 as well, so onActivityResult checks storage first and
								// then finishes if the camera is still not granted.
								startActivityForResult(intent, 102);
							}
						});

						alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								finish();
							}
						});
						alert.show();
					}
				}
			}
			// Cleared for every non-empty result, whether granted or denied.
			capturing=false;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==102)
		{
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			}
		}

		// Checked after any activity result, so returning without camera permission always closes
		// the screen.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
		capturing = false;
	}
	
	/**
	 * Called by OnClick listener for the next skin button.
	 */
	
	private void nextSkin()
	{
		// The old skin view is detached before a new one is built from the new bitmap.
		contentLayout.removeView(skinView);
		
		// TODO: remove this condition or recheck
		if (skinIndex <= skinCount)
		{
			// Wraps forward, e.g. with skinCount 5, index 5 goes to 1 and index 2 goes to 3.
			if (skinIndex == skinCount)
			{
				skinIndex = 1;
			}
			else
			{
				skinIndex++;
			}

			int skinId = getResources().getIdentifier("skin" + String.valueOf(skinIndex), "drawable", getPackageName());
			
			// fall back to the locked variant of the skin
			if (skinId == 0)
			{
				skinId = getResources().getIdentifier("skin" + String.valueOf(skinIndex) + "_locked", "drawable", getPackageName());
			}
			
			skinBitmap = BitmapFactory.decodeResource(getResources(), skinId);

			skinView = new ScaledStickerView(this, skinBitmap);
			RelativeLayout.LayoutParams skinParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Only this path centers the skin; previousSkin and resumeCamera add it without the
			// rule.
			skinParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			skinView.setLayoutParams(skinParams);
			contentLayout.addView(skinView);
			RelativeLayout.LayoutParams swapButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Same placement as in onBannerLoaded: below the ad container, aligned right.
			swapButtonParams.addRule(RelativeLayout.BELOW, adContainer.getId());
			swapButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			swapCameraButton.setLayoutParams(swapButtonParams);


			// An ad is shown on a skin change only when the click placement reports one ready.
			if (AdConfig.hasAd(this,getString(R.string.cms_click)))
			{
                AdConfig.showAd(this, getString(R.string.cms_click));
            }
		}
	}
	
	/**
	 * Called by OnClick listener for the previous skin button.
	 */
	private void previousSkin()
	{
		contentLayout.removeView(skinView);

		if (skinIndex >= 1)
		{
			// Wraps back, e.g. index 1 goes to skinCount and index 3 goes to 2.
			if (skinIndex == 1)
			{
				skinIndex = skinCount;
			}
			else
			{
				skinIndex--;
			}


			int skinId = getResources().getIdentifier("skin" + String.valueOf(skinIndex), "drawable", getPackageName());
			// fall back to the locked variant of the skin
			if (skinId == 0)
			{
				skinId = getResources().getIdentifier("skin" + String.valueOf(skinIndex) + "_locked", "drawable", getPackageName());

			}

			skinBitmap = BitmapFactory.decodeResource(getResources(), skinId);
			skinView = new ScaledStickerView(this, skinBitmap);
			RelativeLayout.LayoutParams skinParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			skinView.setLayoutParams(skinParams);

			contentLayout.addView(skinView);

			if (AdConfig.hasAd(this, getString(R.string.cms_click)))
			{
                AdConfig.showAd(this, getString(R.string.cms_click));
            }
      	}
    }
	
	/**
	 * Called by OnClick listener for swap camera button.
	 */
	private void flipCamera()
	{
		// The held instance is released before another id is opened, since Camera.open cannot take
		// a camera that is still held.
		if (preview.camera != null)
    	{
    		System.out.println("flipcamera");
    		preview.camera.stopPreview();
			preview.camera.release();
    	}
    	
    	// From id 0 it switches to the first front-facing camera (it stays on 0 when there is
    	// none), and from any other id it switches back to 0.
    	if (cameraId == 0)
    	{
    		cameraId = Math.max(0, findFrontCameraId());

    		preview.camera = Camera.open(cameraId);
            preview.camera.stopPreview();
			// Front ids are set up through applyCameraSettings, while id 0 goes through
			// configureCamera in the other branch.
			preview.applyCameraSettings();
    		preview.camera.startPreview();
    	}
    	else
    	{
    		cameraId = 0;
   	    	preview.camera = Camera.open(cameraId);
            preview.camera.stopPreview();
            preview.configureCamera();
    	    preview.camera.startPreview();
    	}
    	
    	cameraFlipped = true;
	}
	
	/**
	 * Returns the id of the front camera, or -1 if there is none.
	 */
	private int findFrontCameraId()
	{
	    // -1 is returned when no camera faces front; the break keeps the lowest front-facing id.
	    int frontCameraId = -1;
	    int numberOfCameras = Camera.getNumberOfCameras();
	    for (int i = 0; i < numberOfCameras; i++)
	    {
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(i, info);
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
	        {
	            Log.d("findFrontCamera", "Camera found");
	            frontCameraId = i;
	            break;
	        }
	    }
	    
	    return frontCameraId;
	}
		
	/**
	 * Called when the activity is paused. Releases the camera.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		// A finishing activity resets the statics so the next instance starts on camera 0 and skin
		// 1 and is not treated as paused.
		if (this.isFinishing())
		{
			paused = false;
			cameraId = 0;
			skinIndex = 1;
		}
		else
		{
			paused = true;
		}
		
		// The camera is released on every pause; onResume opens it again.
		releaseCamera();
	}

	/**
	 * Called when the activity is resumed. Reopens the camera if it was released.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// Without camera permission the screen finishes; no request is made here.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
		{
			// Reopens only when the camera was released, e.g. after onPause.
			if (preview.camera == null)
			{
				if (openCamera(cameraId))
				{
					preview.resumePreview();
					capturing = false;
					resumeCamera();
				}
				else
				{
					Toast.makeText(CameraActivity.this, getString(R.string.failedToOpenCamera), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			finish();
		}


	}
	
	/**
	 * Opens the camera with the given id.
	 */
	private boolean openCamera(int id)
	{

		// Stays false when Camera.open throws or returns null.
		boolean result = false;
		try
		{
			// Any instance still held is released first, so a call while a camera is open does not
			// keep the old one.
			releaseCamera();
			preview.camera = Camera.open(id);
			
			if (preview.camera != null)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.app_name), getString(R.string.failedToOpenCamera));
			e.printStackTrace();
		}
		
		return result;
	}
		
	/**
	 * Releases the camera.
	 */
	private void releaseCamera()
	{
		if (preview.camera != null)
		{
	    	preview.camera.release();
	    	// Null marks the camera as released. takePicture, onResume and openCamera's callers
	    	// test for it.
	    	preview.camera = null;
	    }
	}
	
	
	/**
	 *  Reopens the camera and recreates the skin view after the activity was paused.
	 */
	private void resumeCamera()
	{
		// Only acts after a pause. Both callers call openCamera just before this, so the camera
		// opened there is released and opened again by id.
		if(paused)
		{	
			
			
			if (preview.camera != null)
	    	{
	    		preview.camera.stopPreview();
				preview.camera.release();
	    	}
	    	
	    	// Id 0 reopens with configureCamera; any other id reopens the first front-facing
	    	// camera with applyCameraSettings.
	    	if (cameraId == 0)
	    	{
	    		cameraId = 0;
	    		preview.camera = Camera.open(cameraId);
	            preview.camera.stopPreview();
	            preview.configureCamera();
	    		preview.camera.startPreview();
	    	}
	    	else
	    	{
	    		cameraId = findFrontCameraId();
	    		preview.camera = Camera.open(cameraId);
	            preview.camera.stopPreview();
				preview.applyCameraSettings();
	    		preview.camera.startPreview();	
	    	}
			
			// The skin view is rebuilt from skinIndex, so the skin survives the pause; the new
			// view has no centering rule.
			contentLayout.removeView(skinView);

			int skinId = getResources().getIdentifier("skin" + String.valueOf(skinIndex), "drawable", getPackageName());
			// fall back to the locked variant of the skin
			if (skinId == 0)
			{
				skinId = getResources().getIdentifier("skin" + String.valueOf(skinIndex) + "_locked", "drawable", getPackageName());
			}
			
			skinBitmap = BitmapFactory.decodeResource(getResources(), skinId);
			skinView = new ScaledStickerView(this, skinBitmap);
			RelativeLayout.LayoutParams skinParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			skinView.setLayoutParams(skinParams);
			
			contentLayout.addView(skinView);
		}
	}
	
	/**
	 *  Called when a banner is loaded. Adds it to the ad container and moves the swap camera button below it.
	 */
	@Override
	public void onBannerLoaded(String where)
	{
		// Any earlier banner is replaced by the one for the cms_banner placement.
		ViewGroup bannerView = AdConfig.getBannerView(this, getString(R.string.cms_banner));
		if (bannerView != null)
		{
			adContainer.removeAllViews();
			adContainer.addView(bannerView);
			adContainer.setVisibility(View.VISIBLE);
			adContainer.requestFocus();
			bannerHeight = adContainer.getHeight();
			// Moves the swap button below the banner at the right edge so the banner does not
			// cover it.
			RelativeLayout.LayoutParams swapButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			swapButtonParams.addRule(RelativeLayout.BELOW, adContainer.getId());
			swapButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			swapCameraButton.setLayoutParams(swapButtonParams);
			swapCameraButton.requestFocus();
		}
		super.onBannerLoaded(where);
	}

	@Override
	public void onBannerUnavailable(String onPlacement)
	{
		if (adContainer != null)
		{
			// GONE rather than INVISIBLE, so the container takes no space.
			adContainer.setVisibility(View.GONE);
		}
	}


	/**
	 * When the activity is finishing, removes the skin view and recycles the skin bitmap.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Cleanup runs only when finishing; a stop without finishing keeps the view and bitmap for
		// the return.
		if (isFinishing())
		{
			contentLayout.removeView(skinView);
			
			// The skin bitmap is recycled and the field cleared, so it must not be drawn after
			// this.
			skinBitmap.recycle();
			skinBitmap = null;
		}
	}

	@Override
	public void onStickyLoaded(String onPlacement)
	{
		// Passes the cms_stickeez placement to super whatever onPlacement holds; an exception from
		// showSticky is swallowed.
		super.onStickyLoaded(getString(R.string.cms_stickeez));
		try
		{
			AdConfig.showSticky(this, getString(R.string.cms_stickeez));
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onStickyViewReady(String onPlacement)
	{
		super.onStickyViewReady(onPlacement);
		// Looked up in the current view hierarchy; if there is no stickyR container, nothing is
		// placed.
		RelativeLayout stickyContainer = findViewById(R.id.stickyR);
		if (stickyContainer != null)
		{
			ViewGroup stickyView = AdConfig.getStickyView(this, getString(R.string.cms_stickeez));
			if (stickyView != null)
			{
				stickyContainer.removeAllViews();
				stickyContainer.addView(stickyView);
			}
		}

	}


}
