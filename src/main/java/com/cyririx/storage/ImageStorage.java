/*
 * Gives storage of images as a File for a name and a stream to write it.
 */
package com.cyririx.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface ImageStorage {
	
	public File getFile(String fileName);
	
	public OutputStream openOutputStream(String fileName) throws FileNotFoundException;
}
