/*
 * Tests the native gallery end to end. An in-memory ContentProvider stands in for the MediaStore
 * images. The test starts at the home screen and waits for the picker grid to hold photo rows with
 * an ad row between them. Tapping the first cell must open the photo screen on the newest photo.
 * The local server is started inside the test and stopped after each one.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.cyririx.MainLooper.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyririx.storage.AppConfig;
import com.hdFunnyFaceChanger.R;
import com.melteVan.server.CmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;


@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** The device's MediaStore images, as the test puts them there. */
    public static class ImagesProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so each provider starts with no
         * rows.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore constants the picker queries and that addPhoto
            // writes.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection and sort order pass straight to SQLite, so the picker's DATE_ADDED
            // DESC ordering is done here.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned Uri carries the new row id. delete and update below change nothing.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered under the MediaStore authority, so queries on EXTERNAL_CONTENT_URI reach this
        // provider.
        Robolectric.setupContentProvider(ImagesProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        CmsServer.stop();
    }

    private String addPhoto(int index) {
        String path = "/sdcard/DCIM/Camera/photo" + index + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        // date_added is the index, so a higher index is newer. Every photo lands in the one Camera
        // bucket.
        values.put(MediaStore.Images.Media.DATE_ADDED, index);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /**
     * Returns the first RecyclerView among the picker's direct children, or null if there is none.
     */
    private static RecyclerView grid(GalleryActivity activity) {
        ViewGroup picker = activity.findViewById(R.id.gridGallery);
        for (int i = 0; i < picker.getChildCount(); i++)
            if (picker.getChildAt(i) instanceof RecyclerView)
                return (RecyclerView) picker.getChildAt(i);
        return null;
    }

    @Test
    public void gridShowsTheDevicePhotosWithAdRowsAndOpensThePickedOne() throws Exception {
        CmsServer.start();
        String newest = null;
        // Adds photos 0 to 13, so newest ends up as photo13, the one with the highest date.
        for (int i = 0; i < 14; i++)
            newest = addPhoto(i);

        // The app's way in: the home screen (which reads the settings, nativeGallery=YES) opens the
        // gallery from its button.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        home.findViewById(R.id.button_gallery).performClick();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("YES", AppConfig.getInstance().getValue("nativeGallery"));

        final RecyclerView grid = grid(activity);
        // 14 photos in rows of 4; once the native ads have loaded, an ad row after the first 3 rows.
        await(() -> grid.getChildCount() == 15);
        assertNotNull(grid.getChildAt(12).findViewById(R.id.imgNativeAd));
        // Child 0 is the newest photo, since the grid is sorted newest first.
        grid.getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(newest, started.getStringExtra("photoUri"));
    }
}
