package com.zalnolio.c2c.utils.imageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for image disk cache
 */
public interface DiskCache {
	/** Returns root directory of disk cache */
	File getDirectory();

	/**
	 * Returns file of cached image
	 * 
	 * @return null - if image isn't cached
	 */
	File get(String imageUri);

	/**
	 * Saves image stream in disk cache
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param imageStream
	 *            Image stream. Should be closed <b>in calling method</b>.
	 * @param listener
	 *            Listener of copying progress and controller of copying
	 *            interrupting
	 * @return <b>true</b> - if image was saved successfully; <b>false</b> -
	 *         if image wasn't saved in disk cache.
	 * @throws IOException
	 */
	boolean save(String imageUri, InputStream imageStream,
			IoUtils.CopyListener listener) throws IOException;

	/**
	 * Saves bitmap in disk cache
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param bitmap
	 *            Image bitmap
	 * @return <b>true</b> - if bitmap was saved successfully; <b>false</b> -
	 *         if bitmap wasn't saved in disk cache.
	 * @throws IOException
	 */
	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	/**
	 * Removes image file associated with incoming URI
	 * 
	 * @param imageUri
	 *            Image URI
	 * @return <b>true</b> - if image file is deleted successfully; <b>false</b>
	 *         - if image file is missed or its deletion is failed.
	 */
	boolean remove(String imageUri);

	/** Closes disk cache, releases resources. */
	void close();

	/** Clears disk cache */
	void clear();
}
