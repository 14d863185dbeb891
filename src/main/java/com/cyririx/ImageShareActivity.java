package com.cyririx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hdFunnyFaceChanger.R;
import com.melteVan.CmsActivity;
import com.cyririx.storage.GalleryNotifier;
import com.cyririx.storage.MediaStoreImageStorage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the screens that show the finished picture. The save and share buttons in their
 * shareLayout write getShareBitmap() as a PNG into the app's folder and tell the gallery; share
 * then offers the file through a chooser.
 */
public abstract class ImageShareActivity extends CmsActivity {

    /** Helper variable - image is saved or not */
    boolean photoSaved = false;

    /** The picture that save and share write */
    protected abstract Bitmap getShareBitmap();

    /**
     * Wiring the buttons here means every subclass gets them as soon as it sets its layout. That
     * layout must hold saveButton and shareButton, or findViewById returns null and
     * setOnClickListener throws.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveImage() != null) {
                    Toast.makeText(ImageShareActivity.this, getString(R.string.imageSaved), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share always saves first, so every share also leaves a copy in the folder and in
                // the gallery.
                File file = saveImage();
                if (file != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(Intent.createChooser(share, getString(R.string.shareWith)));
                }
            }
        });
    }

    /**
     * Writes the picture into the app's folder and has the gallery scan it. Returns the file, or
     * null when it could not be written.
     */
    protected File saveImage() {
        MediaStoreImageStorage storage = new MediaStoreImageStorage(this);
        // The name is built from the time, down to the second. Two saves within the same second
        // get the same name.
        String fileName = "Image_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";

        try {
            OutputStream out = storage.openOutputStream(fileName);
            // PNG is lossless, so the quality value of 100 is ignored.
            getShareBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("saveImage", "Error while saving image..." + e.toString());
            Toast.makeText(this, getString(R.string.imageNotSaved), Toast.LENGTH_SHORT).show();
            return null;
        }

        // This is reached only after the write succeeded. On failure, null is returned before the
        // gallery is told and before photoSaved is set.
        File file = storage.getFile(fileName);
        new GalleryNotifier(this, file);
        photoSaved = true;
        return file;
    }
}
