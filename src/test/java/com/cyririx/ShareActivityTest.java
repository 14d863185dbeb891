/*
 * Checks the hand-off from PhotoShowActivity to ShareActivity when AppConfig's hasFinishScreen is
 * "YES": the next button starts ShareActivity, whose preview must show the bitmap then held in
 * AppConfig.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cyririx.storage.AppConfig;
import com.hdFunnyFaceChanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Test
    public void withFinishScreenDoneOpensShareScreenWithThePicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.getInstance().putValue("hasFinishScreen", "YES");
        PhotoShowActivity photoShow = PhotoShowActivityTest.show("gallery", PhotoShowActivityTest.writePhoto("picked.png"));
        // The share layout stays hidden on the photo screen until next is pressed.
        assertEquals(View.GONE, photoShow.findViewById(R.id.shareLayout).getVisibility());

        photoShow.findViewById(R.id.nextBtn).performClick();
        // Robolectric records the start instead of running it, so the test builds ShareActivity
        // itself from this intent.
        Intent next = shadowOf(photoShow).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());

        Bitmap picture = AppConfig.getInstance().bitmap;
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        ImageView preview = share.findViewById(R.id.imagePreview);
        // sameAs compares size, config and pixels, so the preview may be a different Bitmap object
        // with the same content.
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().sameAs(picture));
    }
}
