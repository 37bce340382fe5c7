package com.galdelix.s3photo.cache.persist;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Serializable object persister.
 *
 */
public abstract class SerializablePersister {
	private static final String TAG = "SerializablePersister";

	/**
	 * Saves {@link java.io.Serializable} object to cache folder.
	 * 
	 * @param object
	 *            object
	 * @param fileName
	 *            file name
	 * @param cacheFolder
	 *            cache folder
	 */
	public static final void save(Object object, String fileName, File cacheFolder) {
		try {
			File file = new File(cacheFolder, fileName);
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutput out = new ObjectOutputStream(fos);
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Loads {@link java.io.Serializable} object from cache folder.
	 * 
	 * @param fileName
	 *            file name
	 * @param cacheFolder
	 *            cache folder
	 * @return deserialized object
	 */
	public static final Object load(String fileName, File cacheFolder) {
		Object object = null;
		try {
			File file = new File(cacheFolder, fileName);
			FileInputStream fis = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fis);
			object = in.readObject();
			in.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return object;
	}
}
