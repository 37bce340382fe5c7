package com.galdelix.s3photo.cache;

/**
 * Cache Manager.
 *
 */
public final class CacheManager implements Cache {
	private static final String TAG = "CacheManager";
	private MemoryCacheImpl memoryCache;
	private FileCacheImpl fileCache;

	@Override
	public boolean contains(String fileName) {
		return memoryCache.contains(fileName) || fileCache.contains(fileName);
	}

	@Override
	public void clear() {
		memoryCache.clear();
		fileCache.clear();
	}

	@Override
	public <T> void save(String fileName, T object) {
		memoryCache.save(fileName, object);
		fileCache.save(fileName, object);
	}

	@Override
	public <T> T load(String fileName, Class<T> responseClass) {
		T object = memoryCache.load(fileName, responseClass);
		// cache miss, check file cache
		if (object == null) {
			object = fileCache.load(fileName, responseClass);
			memoryCache.save(fileName, object);
		}
		return object;
	}

	/**
	 * CacheManager singleton instance.
	 */
	private static CacheManager cacheManagerInstance = null;

	/**
	 * Retrieve singleton instance of CacheManager
	 * 
	 * @param packageName
	 *            application package name
	 * @return CacheManager singleton instance.
	 */
	public static CacheManager getCacheManager(String packageName) {
		if (cacheManagerInstance == null) {
			cacheManagerInstance = new CacheManager(packageName);
		}
		return cacheManagerInstance;
	}

	/**
	 * Constructor.
	 * 
	 * @param packageName
	 *            application package name
	 */
	private CacheManager(String packageName) {
		this.memoryCache = new MemoryCacheImpl();
		this.fileCache = new FileCacheImpl(packageName);
	}

	/**
	 * Get {@link FileCacheImpl} instance.
	 * 
	 * @return {@link FileCacheImpl} instance.
	 */
	public FileCacheImpl getFileCache() {
		return fileCache;
	}

	/**
	 * Get {@link MemoryCacheImpl} instance.
	 * 
	 * @return {@link MemoryCacheImpl} instance.
	 */
	public MemoryCacheImpl getMemoryCache() {
		return memoryCache;
	}
}
