/*
 * Drives PhotoShowActivity in Robolectric with a real PNG in the public pictures folder, then
 * checks the photo it shows, its skin buttons and its back button. writePhoto makes the file and
 * show builds the activity with its extras and focus. setUp puts an images provider, the storage
 * permission and two AppConfig values in place before each test, and ShareActivityTest reuses both
 * static helpers.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.cyririx.customComponents.StickerView;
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
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShowActivityTest {

    /** A photo file in the device's pictures folder. */
    static File writePhoto(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 120 by 160 solid green bitmap; PNG is lossless, so the quality of 100 has no effect on
        // the file.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** PhotoShowActivity as GalleryActivity and PhotoHandler start it. */
    static PhotoShowActivity show(String source, File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class);
        intent.putExtra("activity", source);
        // A "camera" source gets the absolute path under "photoPath"; any other source gets the
        // same path under "photoUri".
        intent.putExtra(source.equals("camera") ? "photoPath" : "photoUri", photo.getAbsolutePath());
        // setup takes the activity through create, start and resume, and window focus is then
        // given as a separate step.
        return Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @Before
    public void setUp() {
        // MediaStore's authority is served by the test's own images provider, so content queries
        // made to it get an answer.
        Robolectric.setupContentProvider(GalleryActivityTest.ImagesProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These values live on the shared AppConfig singleton; ShareActivityTest sets
        // hasFinishScreen to "YES" instead.
        AppConfig.getInstance().putValue("hasFinishScreen", "NO");
        AppConfig.getInstance().stage = 1;
    }

    @Test
    public void showsGalleryPhotoWithSkinAndCyclesSkins() throws IOException {
        PhotoShowActivity photoShow = show("gallery", writePhoto("picked.png"));
        assertNotNull(((BitmapDrawable) photoShow.photoView.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, photoShow.skinSelector.getVisibility());
        // The last child of imageContainer is taken as the skin sticker added when the photo
        // loaded, and it is kept to compare after the skin changes.
        View sticker = photoShow.imageContainer.getChildAt(photoShow.imageContainer.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);

        photoShow.findViewById(R.id.NextImageView).performClick();
        assertEquals(2, PhotoShowActivity.currentSkinIndex);
        photoShow.findViewById(R.id.PrevImageView).performClick();
        photoShow.findViewById(R.id.PrevImageView).performClick();
        // From 2, two Prev clicks end at 3 rather than 0, so Prev wraps round past the first skin
        // instead of counting below it.
        assertEquals(3, PhotoShowActivity.currentSkinIndex);
        // A reference comparison: the skin change put a new view last in the container rather than
        // reusing the old sticker.
        assertTrue(photoShow.imageContainer.getChildAt(photoShow.imageContainer.getChildCount() - 1) != sticker);
    }

    @Test
    public void backDiscardsTheUnsavedCameraPhoto() throws IOException {
        File photo = writePhoto("Picture_camera.jpg");
        PhotoShowActivity photoShow = show("camera", photo);
        assertNotNull(((BitmapDrawable) photoShow.photoView.getDrawable()).getBitmap());

        // onBackPressed is called directly; for a camera photo the activity must finish and the
        // file written above must no longer exist.
        photoShow.onBackPressed();
        assertTrue(photoShow.isFinishing());
        assertFalse(photo.exists());
    }
}
