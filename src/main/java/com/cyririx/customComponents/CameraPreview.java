/*
 * Drives an Android Camera through this SurfaceView's holder callbacks: surfaceChanged opens the
 * camera named by CameraActivity.cameraId if none is open, stops the preview, calls
 * configureCamera and starts the preview again, and surfaceDestroyed stops and releases it.
 * configureCamera picks a preview size that matches the screen, a picture size with the preview's
 * aspect ratio, a portrait orientation and JPEG rotation, then resizes this view to a centered
 * portrait box of the preview's dimensions. The chosen preview size is kept in the static
 * previewSize, which findPictureSize reads, so a preview size must be set before any picture size
 * is sought. configureCamera also sets previewReady and CameraActivity.previewRunning, which
 * resumePreview relies on, and takePicture passes the JPEG result to PhotoHandler.
 */
package com.cyririx.customComponents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.cyririx.CameraActivity;
import com.cyririx.PhotoHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The preview class of the application
 * This one handles all the camera settings and it is setting up the camera,
 * handling all the properties of the camera and so on...
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback{

    /**
     * Opened in surfaceChanged and set back to null in surfaceDestroyed after release; it must be
     * open before takePicture, applyCameraSettings or configureCamera is called.
     */
    public Camera camera;
    SurfaceHolder holder;
    Context context;
    /**
     * Written only by findPictureSizeForArea, which stores the sorted supported picture sizes
     * here.
     */
    List<Camera.Size> pictureSizes;
    /**
     * Static so findPictureSize can use it as its aspect-ratio reference; it is assigned only in
     * configureCamera and is null until that has run.
     */
    public static Camera.Size previewSize;
    /**
     * Set in configureCamera; resumePreview starts nothing until it is true.
     */
    private boolean previewReady=false;
    Activity activity;

    /**
     * Registers this view for its own surface callbacks, so the camera is opened and configured
     * once the surface reports its size; the activity is passed on to PhotoHandler.
     */
    public CameraPreview(Context context, Activity activity){
        super(context);
        this.context = context;
        this.activity=activity;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder){
        Log.d("Preview class", "Surface created starting preview ");
        // Any failure here, including a camera that is not open yet, is only logged;
        // surfaceChanged, which follows creation, opens the camera and starts the preview anyway.
        try{
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }catch(Exception e){
            Log.d("Preview class", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
        // Releasing and clearing the reference makes the next surfaceChanged open a fresh camera.
        if(camera != null){
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void takePicture(){
        // The third argument is the JPEG callback, so PhotoHandler receives the compressed image;
        // no shutter or raw callback is set.
        camera.takePicture(null, null, new PhotoHandler(context.getApplicationContext(),activity));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Camera.Size size;

        Log.d("Preview class", "Surface changed setting parameters " );
        Log.d("Preview class", "width surface je " + String.valueOf(width) + "height surface je " + String.valueOf(height));
        if(this.holder.getSurface() == null){
            // Preview surface does not exist
            return;
        }else{
            if(camera==null){
                // Reopens the camera after surfaceDestroyed has released it.
                camera=Camera.open(CameraActivity.cameraId);
                Log.d("Preview class", "Camera open " );
            }
        }

        // stop the preview, apply the new settings and start the preview again
        try{
            // Parameters are changed only while the preview is stopped, hence the stop here and
            // the restart after configureCamera.
            camera.stopPreview();
            // This largest-area size is only logged; configureCamera makes its own choice.
            size=this.chooseLargestPreviewSize(width,height,this.camera.getParameters());
            Log.d("prew size ", String.valueOf(size.width + " " + size.height));
            configureCamera();
            camera.startPreview();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the same sizes and orientation as configureCamera but sets no picture format, flash
     * or ready flags. findPictureSize takes its ratio from the static previewSize, which this
     * method does not assign, so configureCamera must have run first.
     */
    public void applyCameraSettings(){
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Camera.Parameters cameraParameters = camera.getParameters();
        Camera.Size size = findScreenPreviewSize(cameraParameters);
        //Sort picture sizes by descending width order
        List<Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();
        Collections.sort(sizes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Camera.Size a = (Camera.Size) lhs;
                Camera.Size b = (Camera.Size) rhs;
                return b.width - a.width;
            }
        });
        cameraParameters.setPreviewSize(size.width, size.height);
        size= findPictureSize(cameraParameters, size);
        cameraParameters.setPictureSize(size.width, size.height);
        cameraParameters.set("orientation", "portrait");
        // setDisplayOrientation turns only the on-screen preview, while setRotation below sets the
        // rotation recorded for captured JPEGs.
        camera.setDisplayOrientation(90);
        int rotation=this.getCameraOrientation(CameraActivity.cameraId);
        cameraParameters.setRotation(rotation);
        camera.setParameters(cameraParameters);
        // Width is the shorter and height the longer preview side, giving a portrait box: a
        // 1920x1080 preview makes the view 1080 wide and 1920 tall, centered in the parent
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(Math.min(cameraParameters.getPreviewSize().height,cameraParameters.getPreviewSize().width),Math.max(cameraParameters.getPreviewSize().height,cameraParameters.getPreviewSize().width));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.setLayoutParams(layoutParams);
        this.requestFocus();
    }

    /**
     * Called from surfaceChanged between stopPreview and startPreview; it does not start the
     * preview itself.
     */
    public void configureCamera(){
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Camera.Parameters cameraParameters = camera.getParameters();

        int rotation= this.getCameraOrientation(CameraActivity.cameraId);

        //Sort preview and picture sizes by descending width order
        List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
        List<Camera.Size> sizes= cameraParameters.getSupportedPreviewSizes();
        Collections.sort(sizes, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
            Camera.Size a = (Camera.Size) lhs;
            Camera.Size b = (Camera.Size) rhs;
            return b.width - a.width;
            }
        });
        Collections.sort(pictureSizes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                        Camera.Size a = (Camera.Size) lhs;
                        Camera.Size b = (Camera.Size) rhs;
                        return b.width - a.width;
            }
        });
        // set camera preview size and picture size according to screen size
        previewSize = this.findScreenPreviewSize(cameraParameters);
        Camera.Size  pictureSize;
        // Must follow the assignment above, because findPictureSize reads the static previewSize.
        pictureSize = findPictureSize(cameraParameters, previewSize);
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        cameraParameters.setPictureSize(pictureSize.width,pictureSize.height);
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
        cameraParameters.set("orientation", "portrait");
        // CAMERA_FACING_BACK is 0, so auto flash is set only when cameraId is 0.
        if(CameraActivity.cameraId==Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }
        camera.setDisplayOrientation(90);
        cameraParameters.setRotation(rotation);
        // These flags let resumePreview restart the preview later; previewRunning is set here
        // although surfaceChanged starts the preview only after this returns.
        CameraPreview.this.previewReady = true;
        camera.setParameters(cameraParameters);
        CameraActivity.previewRunning=true;
        // Same centered portrait box as in applyCameraSettings.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(Math.min(cameraParameters.getPreviewSize().height,cameraParameters.getPreviewSize().width),Math.max(cameraParameters.getPreviewSize().height,cameraParameters.getPreviewSize().width));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.setLayoutParams(layoutParams);
        this.requestFocus();
    }

    public void resumePreview(){//starts the preview only if it has been configured before and the camera object exists
        if (previewReady && camera!=null) {
            camera.startPreview();
            CameraActivity.previewRunning = true;
        }
    }

    /**
     * cameraId selects camera 0 or 1; any other value leaves info.orientation at its default of 0.
     */
    int getCameraOrientation(int cameraId) {
        int degrees = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        if(cameraId==0){//back camera
            Camera.getCameraInfo(0, info);
        }else if(cameraId==1){
            Camera.getCameraInfo(1, info);
        }

        // Reads the rotation of CameraActivity's static display; an unmatched value leaves degrees
        // at 0.
        switch (CameraActivity.display.getRotation()) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Adding 360 keeps the value non-negative before the modulo: orientation 90 at ROTATION_0
        // gives 90, and orientation 0 at ROTATION_270 gives (0 - 270 + 360) % 360 = 90. Both
        // branches use the same formula, so the initial 90 is always replaced.
        int result = 90;
        if(cameraId==0)
            result = (info.orientation - degrees + 360) % 360;
        else
            result = (info.orientation - degrees + 360) % 360;
        return result;

    }



    /**
     * Returns how many pixels of the real display height lie outside the usable height, e.g. real
     * 1920 and usable 1794 give 126; below API 17 it returns 0. It requires the view's context to
     * be an Activity.
     */
    @SuppressLint("NewApi")
    private int getSoftbuttonsbarHeight() {
        // getRealMetrics is only available with API 17 and +
        int usableHeight=0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            usableHeight = metrics.heightPixels;
            ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return usableHeight;
    }

    private Camera.Size findScreenPreviewSize(Camera.Parameters cameraParameters){//Gets the dimensions of the phone screen and searches through list of preview sizes to find the preview size that fits the screen

        // Uses the system display metrics and compares longer side with longer side and shorter
        // with shorter, so a 1080x1920 portrait screen matches a 1920x1080 preview size; only an
        // exact match on both sides counts.
        final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int height=dm.heightPixels;
        int width=dm.widthPixels;
        Camera.Size  previewSize=null;
        for(Camera.Size size : cameraParameters.getSupportedPreviewSizes()){
            int maxPreviewSize= Math.max(size.height,size.width);
            int minPreviewSize= Math.min(size.height,size.width);
            if(maxPreviewSize==Math.max(height,width)){
                if(minPreviewSize==Math.min(height,width)){
                    previewSize=size;
                    break;
                }
            }
        }
        if(previewSize!=null) {
            return previewSize;
        }else {
            // With no exact match, falls back to the largest-area preview size; the view's width
            // and height passed here play no part in that choice.
            previewSize=chooseLargestPreviewSize(this.getWidth(), this.getHeight(), cameraParameters);
            return previewSize;
        }
    }

    /**
     * Returns the supported preview size with the largest width*height, e.g. 1920x1080 over
     * 1280x720; on a tie the earlier size stays, and an empty list makes get(0) throw.
     */
    private Camera.Size chooseLargestPreviewSize(int width, int height, Camera.Parameters cameraParameters){
        List<Camera.Size> resList=cameraParameters.getSupportedPreviewSizes();
        Camera.Size maxResolution=resList.get(0);
        for(int i =1;i<resList.size();i++){
            if((resList.get(i).width*resList.get(i).height)>(maxResolution.width*maxResolution.height))
                maxResolution=resList.get(i);
        }
        return maxResolution;
    }

    // The aspect ratio is taken from the static preview size; the given size is only the lower bound for the picture
    Camera.Size findPictureSize(Camera.Parameters parameters, Camera.Size previewSize){
        Camera.Size pictureSize=null;
        List<Camera.Size> pictureSizes=parameters.getSupportedPictureSizes();
        Collections.sort(pictureSizes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Camera.Size a = (Camera.Size) lhs;
                Camera.Size b = (Camera.Size) rhs;
                return b.width - a.width;
            }
        });
        Resources.getSystem().getDisplayMetrics();
        // Among sizes whose ratio exactly equals the preview's (float equality), the first match
        // is kept, then replaced by any smaller-area match that is not strictly smaller than
        // previewSize on both sides. With a 1920x1080 preview and sizes 4000x2250, 3840x2160,
        // 1920x1080, 1280x720, the result is 1920x1080, because 1280x720 is smaller on both sides.
        for(Camera.Size size:pictureSizes) {
            // When the stored preview is taller than wide, the picture's sides are swapped for the
            // comparison, so a 1080x1920 preview matches a 1920x1080 picture size.
            if(CameraPreview.previewSize.width<CameraPreview.previewSize.height) {//portrait orientation
                if (((float) size.height / size.width) == ((float) CameraPreview.previewSize.width / CameraPreview.previewSize.height)) {//if picture has the same aspect ratio as preview
                    if (pictureSize != null) {//if there is already a fitting picture size, take the smaller one unless it is smaller than the given size
                        if (((pictureSize.height * pictureSize.width) > (size.height * size.width)) && !(isSmaller(size, previewSize)))
                            pictureSize = size;
                    } else {
                        pictureSize = size;
                    }
                }
            }else{
                if(((float) size.width/size.height)==((float) CameraPreview.previewSize.width/CameraPreview.previewSize.height)){//landscape orientation, same aspect ratio as preview
                    if(pictureSize!=null) {
                        if (((pictureSize.height * pictureSize.width) > (size.height * size.width)) && !(isSmaller(size,previewSize)))
                            pictureSize = size;
                    }else{
                        pictureSize=size;
                    }
                }
            }
        }

        // When no size shares the ratio, falls back to a size chosen by area against the preview's
        // width*height.
        if(pictureSize==null) {
            pictureSize = findPictureSizeForArea(CameraPreview.previewSize.width,CameraPreview.previewSize.height,parameters);
        }

        return pictureSize;
    }

    /**
     * True only when both the longer and the shorter side are strictly smaller: 1280x720 against
     * 1920x1080 is true, while 1920x1000 is false because the longer sides are equal.
     */
    private boolean isSmaller(Camera.Size size, Camera.Size previewSize){
        if((Math.max(size.width,size.height)<Math.max(previewSize.width,previewSize.height))&&(Math.min(size.width,size.height)<Math.min(previewSize.width,previewSize.height)))
            return true;
        else
            return false;
    }

    /**
     * Walks sizes by descending width and returns the first whose area fits within width*height. If none
     * fits, it returns the last size, and with one size it returns that size.
     */
    Camera.Size findPictureSizeForArea(int width, int height, Camera.Parameters cameraParameters){
        pictureSizes=(cameraParameters.getSupportedPictureSizes());
        Collections.sort(pictureSizes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Camera.Size a = (Camera.Size) lhs;
                Camera.Size b = (Camera.Size) rhs;
                return b.width - a.width;
            }
        });
        // Returns null for an empty list; the sort is by width, not area, so the size returned is
        // the first fitting one in width order.
        Camera.Size previous=null;
        for(Camera.Size size : pictureSizes){
            if(previous==null)
                previous=size;
            else{
                int previousArea = previous.width*previous.height;
                int currentSize=size.width*size.height;
                // The check is one step behind, on previous; for example, with width*height = 2000000,
                // sizes of 12M then 2M areas return the 2M one when a third size is reached.
                if(previousArea<=(width*height)){//if the previous area is not larger than the given area, then return the previous size of picture
                    return previous;
                }
                previous=size;
            }
        }
        return previous;
    }
}
