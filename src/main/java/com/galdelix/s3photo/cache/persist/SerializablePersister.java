package com.galdelix.s3photo.cache.persist;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Serializable object persister.
 *
 */
public abstract class SerializablePersister {
	private static final String TAG = "SerializablePersister";
	/**
	 * Other apps can write into the shared cache folder, so only the app's own classes and the
	 * library classes that the cached config holds are read back.
	 */
	private static final String APP_PACKAGE = "com.galdelix.s3photo.";
	private static final List<String> LIBRARY_CLASSES = Arrays.asList(ArrayList.class.getName(), Date.class.getName());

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
		File file = new File(cacheFolder, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			ObjectOutput out = new ObjectOutputStream(fos);
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
			close(fos);
			// a partly written file would stay in the cache
			file.delete();
		}
	}

	/**
	 * Loads {@link java.io.Serializable} object from cache folder.
	 * 
	 * @param fileName
	 *            file name
	 * @param cacheFolder
	 *            cache folder
	 * @return deserialized object, or null if the file can't be read or holds a class that isn't
	 *         cached
	 */
	public static final Object load(String fileName, File cacheFolder) {
		Object object = null;
		FileInputStream fis = null;
		try {
			File file = new File(cacheFolder, fileName);
			fis = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!desc.getName().startsWith(APP_PACKAGE) && !LIBRARY_CLASSES.contains(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "not a cached class");
					}
					return super.resolveClass(desc);
				}
			};
			object = in.readObject();
			in.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			close(fis);
		}
		return object;
	}

	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.d(TAG, e.getMessage(), e);
			}
		}
	}
}
