/*
 * Loads one category icon on a download thread. It first asks the CacheManager under the icon's
 * file name, then falls back to ImageUtil.getIcon, and saves a non-null download back to the
 * cache. Whatever is found, including null, is handed to the result holder.
 */
package com.galdelix.s3photo.views.category;

import android.graphics.Bitmap;
import android.util.Log;

import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.s3.FileNameUtil;
import com.galdelix.s3photo.s3.ImageSize;
import com.galdelix.s3photo.s3.ImageUtil;
import com.galdelix.s3photo.tools.downloaddrawable.AbstractDownloadRunnable;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadResultHolder;

public class CategoryIconDownloadRunnable extends AbstractDownloadRunnable {

	private static final String TAG = CategoryIconDownloadRunnable.class.getSimpleName();
	
	private CacheManager cacheManager;
	/**
	 * index and categoryIndex together name the image. Both go into the cache key and into the
	 * download request.
	 */
	private int index;
	private int categoryIndex;
	
	public CategoryIconDownloadRunnable(CacheManager cacheManager, int index, int categoryIndex, DownloadResultHolder resultHolder) {
		super(resultHolder);
		this.cacheManager = cacheManager;
		this.index = index;
		this.categoryIndex = categoryIndex;
	}
	
	@Override
	public void run() {
		String fileName = FileNameUtil.getFileNameWitoutPathExtenstion(index, categoryIndex, ImageSize.ICON);
		Bitmap image = cacheManager.load(fileName, Bitmap.class);	
		
		if (image == null) {
			Log.d(TAG, "Image " + fileName + "not found in cache.. Loding from s3");
			image = ImageUtil.getIcon(index, categoryIndex);
			if (image != null) {
				cacheManager.save(fileName, image);
			}
		} 
		// Set even when both the cache and the download return null, so the holder always gets an
		// answer.
		getResultHolder().setResult(image);
	}
}
