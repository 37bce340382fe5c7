package com.galdelix.s3photo.cache;

/**
 * S3 Photo Cache.
 *
 */

public interface Cache {
	/**
	 * Clear cache.
	 */
	public void clear();

	/**
	 * Check if cache contains specified object.
	 * 
	 * @param fileName
	 *            Cache file name.
	 * @return True if cache contains object with specified file name. False
	 *         otherwise.
	 */
	public boolean contains(String fileName);

	/**
	 * Load object from cache.
	 * 
	 * @param fileName
	 *            Cache file name.
	 * @param responseClass
	 *            Class of object (needed to cast cache objects).
	 * @return Object instance or null if there is no such object in cache.
	 */
	public <T> T load(String fileName, Class<T> responseClass);

	/**
	 * Save object to cache.
	 * 
	 * @param fileName
	 *            Cache file name.
	 * @param object
	 *            Object to be saved.
	 * 
	 */
	public <T> void save(String fileName, T object);
}
