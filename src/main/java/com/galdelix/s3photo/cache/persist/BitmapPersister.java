package com.galdelix.s3photo.cache.persist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * {@link Bitmap} persister.
 *
 */
public abstract class BitmapPersister {
	private static final String TAG = "BitmapPersister";
	private static final int JPEG_QUALITY = 50;

	/**
	 * Saves {@link Bitmap} to cache folder.
	 * 
	 * @param bitmap
	 *            {@link Bitmap} to save.
	 * @param fileName
	 *            File name to use for saving.
	 * @param cacheFolder
	 *            Cache folder.
	 */
	public static void save(final android.graphics.Bitmap bitmap, final String fileName, final File cacheFolder) {
		File imageFile = new File(cacheFolder, fileName);
		try {
			FileOutputStream outStream = new FileOutputStream(imageFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
			Log.d(TAG, "Bitmap '" + fileName + "' saved.");
		} catch (FileNotFoundException e) {
			Log.d(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Loads {@link Bitmap} from cache folder.
	 * 
	 * @param fileName
	 *            File name of the {@link Bitmap} to load.
	 * @param cacheFolder
	 *            Cache folder.
	 * @return Loaded {@link Bitmap} instance or null if the file doesn't exist.
	 */
	public static Bitmap load(String fileName, File cacheFolder) {
		File imageFile = new File(cacheFolder, fileName);
		if (!imageFile.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(imageFile.getPath());
	}
}
