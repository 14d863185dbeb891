/*
 * Tests saving and sharing from the photo screen that a camera photo opens. Save must write one
 * PNG, the size of the image container, into the app's folder on external storage. Share must
 * start a chooser around an ACTION_SEND of image/png whose stream file exists. Going back after a
 * save must leave the camera photo on disk. setUp reuses the gallery test's image provider and
 * grants storage access.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyririx.storage.AppConfig;
import com.hdFunnyFaceChanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShareActivityTest {

    @Before
    public void setUp() {
        // The same in-memory images provider the gallery test uses, registered under the
        // MediaStore authority.
        Robolectric.setupContentProvider(GalleryActivityTest.ImagesProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // hasFinishScreen is switched off in the shared config before the photo screen opens.
        AppConfig.getInstance().putValue("hasFinishScreen", "NO");
    }

    @Test
    public void saveWritesPngIntoAppFolderAndShareStartsChooser() throws Exception {
        File cameraPhoto = PhotoShowActivityTest.writePhoto("Picture_camera.jpg");
        PhotoShowActivity photoShow = PhotoShowActivityTest.show("camera", cameraPhoto);

        photoShow.findViewById(R.id.saveButton).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "CameraWithStickers").listFiles();
        // Exactly one picture may be in the folder after a single save.
        assertEquals(1, saved.length);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            in.read(head);
        }
        // Bytes 1 to 3 of a PNG file read "PNG".
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The picture matches the image container's size, so it is the composed view rather than
        // the raw camera photo.
        assertEquals(photoShow.imageContainer.getWidth(), picture.getWidth());
        assertEquals(photoShow.imageContainer.getHeight(), picture.getHeight());

        photoShow.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(photoShow).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri handed to the chooser points at a file that exists.
        assertTrue(new File(stream.getPath()).exists());

        // A saved picture keeps its camera photo.
        photoShow.onBackPressed();
        // After a save, going back must not delete the camera photo the screen was opened with.
        assertTrue(cameraPhoto.exists());
    }
}
