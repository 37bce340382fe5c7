package com.galdelix.s3photo.cache;

import android.os.Environment;

/**
 * External storage state checks.
 *
 */
public abstract class SDUtil {
	/**
	 * @return True if external storage is mounted, read-only or not.
	 */
	public static boolean isReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * @return True if external storage is mounted for writing.
	 */
	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
