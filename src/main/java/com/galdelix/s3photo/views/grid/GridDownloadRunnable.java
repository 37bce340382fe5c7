/*
 * Fetches one grid image for a given image index, category and size on a download thread. It
 * checks the cache first, and on a miss downloads only the ICON and SMALL sizes. getIndexes
 * exposes the index pair, which lets the adapter find queued runnables for the same image and
 * cancel them.
 */
package com.galdelix.s3photo.views.grid;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.s3.FileNameUtil;
import com.galdelix.s3photo.s3.ImageSize;
import com.galdelix.s3photo.s3.ImageUtil;
import com.galdelix.s3photo.tools.downloaddrawable.AbstractDownloadRunnable;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadResultHolder;

public class GridDownloadRunnable extends AbstractDownloadRunnable {

	private static final String TAG = GridDownloadRunnable.class.getSimpleName();
	
	private CacheManager cacheManager;
	private int index;
	private int categoryIndex;
	private ImageSize imageSize;
	
	public GridDownloadRunnable(CacheManager cacheManager, int index, int categoryIndex, DownloadResultHolder resultHolder, ImageSize imageSize) {
		super(resultHolder);
		this.cacheManager = cacheManager;
		this.index = index;
		this.categoryIndex = categoryIndex;
		this.imageSize = imageSize;
	}
	
	@Override
	public void run() {
		String fileName = FileNameUtil.getFileNameWitoutPathExtenstion(index, categoryIndex, imageSize);
		Bitmap image = cacheManager.load(fileName, Bitmap.class);	
		
		if (image == null) {
			Log.d(TAG, "Image " + fileName + "not found in cache.. Loding from s3");
			
			// Only ICON and SMALL can be downloaded here. LARGE and SMALL_TABLET yield null, which
			// is not cached but is still passed to the holder.
			switch (imageSize) {
			case ICON:
				image = ImageUtil.getIcon(index, categoryIndex);
				break;
			case SMALL:
				image = ImageUtil.getSmall(index, categoryIndex);
				break;
			case LARGE:
			case SMALL_TABLET:
				Log.d(TAG, "Warning! SMALL_TABLET and LARGE are not supported sizes for image in GridView");
				image = null;
				break;
			}
			
			if (image != null) {
				cacheManager.save(fileName, image);
			}
		} 
		getResultHolder().setResult(image);
	}

	/**
	 * Builds a new Pair on each call. Pair.equals compares both members, so an equal pair means
	 * the same image index and the same category.
	 */
	public Pair<Integer, Integer> getIndexes() {
		return new Pair<Integer, Integer>(index, categoryIndex);
	}
}
