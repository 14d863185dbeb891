/*
 * Robolectric tests of the camera screen, run against a shadow Camera that returns a 160x120 JPEG.
 * One test cycles the skins, swaps to the front camera and takes a picture. It then checks that
 * the photo screen opens on a PNG turned upright. Another tears the preview's surface down and
 * changes it, then expects the chosen camera to be open again. A third feeds PhotoHandler a file
 * that is not an image and expects no screen to open. setUp resets the static camera id and
 * registers two cameras, since that state outlives each test.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import com.cyririx.customComponents.CameraPreview;
import com.cyririx.storage.AppConfig;
import com.hdFunnyFaceChanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Registers PhotoCamera as the shadow of Camera for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.PhotoCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera, handing a landscape JPEG to the picture callback as a sensor does. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // 160 wide and 120 high, so the frame is landscape. The later taller-than-wide check
            // shows the photo was rotated.
            Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Called at once on the calling thread, so the capture's work is done before
            // performClick returns.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is the back camera and id 1 is the front camera. The swap test relies on
        // this order.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks then run inline, so their results exist by the time the assertions read them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The camera id is static, so another test's swap would leak in without this reset.
        CameraActivity.cameraId = 0;
    }

    @Test
    public void cameraCyclesSkinsSwapsCameraAndCaptureOpensPhotoShow() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        assertEquals(3, CameraActivity.skinCount);
        assertEquals(1, CameraActivity.skinIndex);

        camera.findViewById(R.id.NextImageView).performClick();
        assertEquals(2, CameraActivity.skinIndex);
        camera.findViewById(R.id.PrevImageView).performClick();
        camera.findViewById(R.id.PrevImageView).performClick();
        // From 2, one step back gives 1 and a second gives 3. Stepping back from the first skin
        // wraps to the last of the 3.
        assertEquals(3, CameraActivity.skinIndex);

        // The preview gets its settings when the screen comes back (on a device, also when its
        // surface is made, which Robolectric does not do).
        controller.pause().resume();
        camera.findViewById(R.id.swapCameraImageView).performClick();
        // The swap moves from the back camera (0) to the front camera (1) and opens that one.
        assertEquals(1, CameraActivity.cameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        camera.findViewById(R.id.captureButton).performClick();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("camera", shown.getStringExtra("activity"));
        assertEquals(3, AppConfig.getInstance().stage);

        // The raw JPEG is replaced by the processed photo: a PNG turned upright.
        String path = shown.getStringExtra("photoPath");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        // A PNG file's bytes 1 to 3 read "PNG", so the raw JPEG from the camera was replaced.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        Bitmap photo = BitmapFactory.decodeFile(path);
        // The 160x120 frame came back taller than it is wide.
        assertTrue(photo.getHeight() > photo.getWidth());
    }

    @Test
    public void cameraGoneWithItsSurfaceIsOpenedAgainAsSelected() throws Exception {
        Robolectric.buildActivity(CameraActivity.class).setup();
        // Picks the front camera while the preview is gone, so the reopen below must use it and
        // not the camera it had before.
        CameraActivity.cameraId = 1;
        // The surface goes with the app to the background, then comes back with a new size.
        CameraActivity.preview.surfaceDestroyed(null);
        // Robolectric's holder has no surface, so surfaceChanged would stop at once.
        Field holder = CameraPreview.class.getDeclaredField("holder");
        // The holder is a private field of CameraPreview, so it is swapped by reflection.
        holder.setAccessible(true);
        holder.set(CameraActivity.preview, new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                // A Surface backed by a SurfaceTexture gives surfaceChanged a non-null surface to
                // work with.
                return new Surface(new SurfaceTexture(0));
            }
        });
        CameraActivity.preview.surfaceChanged(null, 0, 1080, 1920);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The reopened camera must still be held by the preview, not released.
        assertFalse(shadowOf(CameraActivity.preview.camera).isReleased());
    }

    @Test
    public void photoThatDoesNotDecodeOpensNothing() throws Exception {
        File shot = File.createTempFile("Picture_", ".jpg");
        // Three bytes that no image decoder accepts.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        new PhotoHandler(RuntimeEnvironment.getApplication(), null).processPhoto(shot.getPath());
        // A photo that fails to decode must start no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
