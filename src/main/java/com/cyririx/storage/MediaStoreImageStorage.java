/*
 * Stores images as plain files in a CameraWithStickers folder at the root of external storage. The
 * constructor builds the base path and creates the folder if it is absent, and both methods append
 * the given name to that path.
 */
package com.cyririx.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MediaStoreImageStorage implements ImageStorage  {

	AssetManager assets;
	public String baseDir;
	
    public MediaStoreImageStorage(Context context) {
        assets = context.getAssets();
        
        // The trailing separator lets names be appended directly, so "a.jpg" becomes
        // ".../CameraWithStickers/a.jpg".
        this.baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator  + "CameraWithStickers" + File.separator;
        
        File dir = new File(Environment.getExternalStorageDirectory(), "CameraWithStickers");
        if (!dir.exists()){
            if (!dir.mkdirs()){
            }
        }
    }


	@Override
	public File getFile(String fileName) {
		return new File(baseDir + fileName);
	}


	@Override
	public OutputStream openOutputStream(String fileName)
			throws FileNotFoundException {
		// Creates or truncates the file, and throws FileNotFoundException if the folder is missing
		// or cannot be written.
		return new FileOutputStream(baseDir + fileName);
	}
}
