package com.galdelix.s3photo.cache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * S3 Photo in-memory cache implementation (mainly used for images).
 *
 */

public class MemoryCacheImpl implements Cache {
	private static final String TAG = "MemoryCacheImpl";
	private Map<String, SoftReference<?>> memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<?>>());

	public boolean contains(String fileName) {
		// CacheManager.load stores an empty reference on a miss, and the collector can clear any
		SoftReference<?> soft = memoryCache.get(fileName);
		return soft != null && soft.get() != null;
	}

	public void clear() {
		memoryCache.clear();
	}

	public <T> void save(String fileName, T object) {
		memoryCache.put(fileName, new SoftReference<T>(object));
	}

	@SuppressWarnings("unchecked")
	public <T> T load(String fileName, Class<T> responseClass) {
		SoftReference<T> soft = (SoftReference<T>) memoryCache.get(fileName);
		return soft != null ? soft.get() : null;
	}
}
