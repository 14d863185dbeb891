/*
 * Saves a camera capture to a per-app folder under the public Pictures directory, then reworks it
 * in the background and hands it to the photo viewer. The camera delivers JPEG bytes to
 * onPictureTaken, which writes them to a timestamped file and starts SaveImageTask with that path.
 * The task shows CameraActivity's shared progress dialog, runs processPhoto off the main thread
 * and dismisses the dialog afterwards. processPhoto decodes the file, rotates and mirrors it
 * according to CameraActivity.cameraId, scales it to the preview's portrait size, rewrites the
 * same path and opens PhotoShowActivity. The decoded image lives in the bitmap field, which is
 * recycled at the start of the next processing run.
 */
package com.cyririx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.hdFunnyFaceChanger.R;
import com.cyririx.storage.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public  class PhotoHandler implements Camera.PictureCallback {

    private final Context context;
    /**
     * Holds the most recent processed image between runs; processPhoto recycles the previous one
     * before decoding a new file, so it must not still be drawn elsewhere when the next capture is
     * processed.
     */
    Bitmap bitmap;
    public PhotoHost host;

    public  PhotoHandler(Context context, Activity host) {
        this.context = context;
        // The Activity passed in must implement PhotoHost, otherwise this cast throws
        // ClassCastException during construction.
        this.host=(PhotoHost)host;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        savePicture(data,camera);
    }

    public void savePicture(byte[] data,Camera camera) {

        // The target folder is named after the app_name string inside the shared Pictures
        // directory.
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));

        // The directory is created only if missing; if creation fails, nothing is saved and the
        // preview and the capture button are ready for the next shot.
        if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {

            Log.d("PhotoHandler", "Can't create directory to save image.");
            Toast.makeText(context, "Can't create directory to save image.", Toast.LENGTH_LONG).show();
            camera.startPreview();
            CameraActivity.capturing = false;
            return;

        }

        // The name is Picture_ followed by the local time as yyyyMMddHHmmss, so it has one-second
        // resolution: two captures within the same second map to the same file and the later one
        // overwrites the earlier.
        String photoFile="Picture_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

        String filename = pictureFileDir.getPath() + File.separator + photoFile;
        File pictureFile = new File(filename);

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(data);
            fos.close();



            // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor
            // is named explicitly to let processing run alongside other tasks; older versions
            // already run execute() on a pool.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                new SaveImageTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,filename);
            }
            else {
                new SaveImageTask().execute(filename);
            }

        } catch (Exception error) {

            // A failed write is only logged; no processing task is started, but the preview is
            // still restarted below.
            Log.e("merge photo", error.toString());
        }

        // The camera stops its preview after taking a picture, so it is restarted here whether or
        // not the save succeeded.
        camera.startPreview();
    }




    /**
     * Runs processPhoto on a worker thread while the shared progress dialog is shown;
     * CameraActivity.progressDialog must already exist before execute, since onPreExecute
     * configures and shows it directly.
     */
    class SaveImageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... data) {
            processPhoto(data[0]);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            dismissDialog(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            ignoreProgress(values);
        }

        /**
         * Clears the static reference after dismissing, so a later capture never reuses a closed
         * dialog; does nothing if the field is already null.
         */
        protected void dismissDialog(Void result) {



            if (CameraActivity.progressDialog != null) {
                if (CameraActivity.progressDialog.isShowing()) {
                    CameraActivity.progressDialog.dismiss();
                }
                CameraActivity.progressDialog = null;
            }
        }

        protected void ignoreProgress(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            CameraActivity.progressDialog.setMessage(context.getString(R.string.processingDialogMessage));
            CameraActivity.progressDialog.setCancelable(false);
            CameraActivity.progressDialog.setIndeterminate(true);
            CameraActivity.progressDialog.show();
        }
    }



    /**
     * Runs on the task's worker thread. Any exception or OutOfMemoryError while decoding or
     * transforming ends the method before the file is rewritten or the viewer opened.
     */
    public void processPhoto(String filename) {
        File pictureFile = new File(filename);
        try {
            Matrix matrix;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 is requested because convertToMutable copies exactly width*height*4 bytes,
            // four per pixel.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            if(bitmap != null)
            {
                bitmap.recycle();
            }

            bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(),options);


            // Decoded files are normally immutable, so a mutable copy is made through
            // convertToMutable.
            if(!bitmap.isMutable())
            {
                bitmap = convertToMutable(bitmap);
            }

            matrix = new Matrix();
            // A wider-than-tall image is turned to portrait, 270 degrees for the front camera and
            // 90 for the others, e.g. 4000x3000 becomes 3000x4000.
            if(bitmap.getWidth() > bitmap.getHeight()) {

                if(CameraActivity.cameraId==Camera.CameraInfo.CAMERA_FACING_FRONT)
                    matrix.setRotate(270f);
                else
                    matrix.setRotate(90f);

            }



            // Front-camera shots are also mirrored horizontally, applied after the rotation
            // through postConcat.
            if(CameraActivity.cameraId==Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                Matrix mirrorMatrix = new Matrix();
                float mirrorValues[] = new float[9];

                // getValues on a fresh Matrix yields the identity; the writes below set scale x to
                // -1 and restate the rest, giving x' = -x, y' = y.
                mirrorMatrix.getValues(mirrorValues);

                mirrorValues[Matrix.MSCALE_X]=-1;
                mirrorValues[Matrix.MTRANS_X]=0;
                mirrorValues[Matrix.MSCALE_Y]=1;
                mirrorValues[Matrix.MTRANS_Y]=0;
                mirrorValues[Matrix.MPERSP_1]=0;
                mirrorValues[Matrix.MPERSP_2]=1;
                mirrorMatrix.setValues(mirrorValues);

                matrix.postConcat(mirrorMatrix);
            }



            // The target size is the preview view's size forced to portrait, e.g. a 1920x1080
            // preview gives width 1080 and height 1920.
            int width = CameraActivity.preview.getWidth();
            int height = CameraActivity.preview.getHeight();
            if(width > height){
                int p = width;
                width = height;
                height = p;
            }

            // createBitmap with a matrix sizes the new bitmap to the transformed bounds, so the
            // negative x range produced by mirroring lands inside it rather than being cut off.
            bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(),matrix,true);

            // Scaling to the preview size changes the aspect ratio whenever the preview's
            // proportions differ from the photo's.
            bitmap = Bitmap.createScaledBitmap(bitmap,width,height,true);
        } catch (Exception | OutOfMemoryError error) {
            Log.e("merge photo", error.toString());
            return;
        }

        try {

            Log.d("PhotoHandler", "spremam se da sacuvam fotku");

            FileOutputStream outstr = new FileOutputStream(filename);


            // The file keeps its .jpg name but is overwritten with PNG data; the quality value of
            // 100 has no effect for the lossless PNG format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
            outstr.close();
            // CameraActivity.imagePath is what the viewer receives as photoPath in
            // openPhotoShowActivity.
            if(filename != null)
                CameraActivity.imagePath=filename;

            openPhotoShowActivity();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }



protected void openPhotoShowActivity() {
        Intent intent = new Intent(context, PhotoShowActivity.class);
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activity","camera");
        intent.putExtra("photoPath",CameraActivity.imagePath);

        // Passes the current skin index to the next screen through the shared AppConfig singleton.
        AppConfig.getInstance().stage= CameraActivity.skinIndex;

        context.startActivity(intent);


}


    /**
     * Makes a mutable ARGB_8888 copy by staging the pixels in a memory-mapped scratch file at a
     * fixed path, recycling the source before the new bitmap is allocated so both are not held in
     * memory at once. If any step throws, the input is returned unless the new bitmap was already
     * created.
     */
    private Bitmap convertToMutable(Bitmap imgIn) {
        Bitmap mutableBitmap = imgIn;
        try {

            File file = new File("/mnt/sdcard/sample/temp.txt");
            // this is the file we want to use as the modified memory copy

            file.getParentFile().mkdirs();
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();

            // Copy the byte to the file
            // Assume source bitmap loaded using options.inPreferredConfig = Config.ARGB_8888;
            FileChannel channel = randomAccessFile.getChannel();
            // The mapped size is four bytes per pixel, e.g. 3000x4000 needs 48,000,000 bytes;
            // mapping READ_WRITE past the file's end grows the file to that length.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width*height*4);
            imgIn.copyPixelsToBuffer(map);
            // recycle the source bitmap, this will be no longer used.
            imgIn.recycle();

            // create a new bitmap to be loaded from the mapped buffer
            mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsToBuffer advanced the buffer's position, so it is rewound before the
            // pixels are read back.
            map.position(0);
            // load it back from temporary
            mutableBitmap.copyPixelsFromBuffer(map);
            // close the temporary file and channel
            channel.close();
            randomAccessFile.close();

        } catch (Exception e) {
            Log.i("convertToMutable", "::onActivityResult:"+ Log.getStackTraceString(e));
        }
        return mutableBitmap;

    }

    /**
     * Marker type with no members; the Activity given to the constructor must implement it.
     */
    public static interface PhotoHost {

    }

}
