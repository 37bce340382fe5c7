/*
 * Reads back the bitmap kept in the package's file cache under the "wallpaper" name. The load
 * happens in the background, and the result is posted to the UI handler as MSG_SET_WALLPAPER.
 */
package com.galdelix.s3photo.s3.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.galdelix.s3photo.ImageViewActivity;
import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.cache.FileCacheImpl;

public class SetWallpaperTask extends BaseImageTask<Pair<Integer,Integer>, Void, Bitmap> {
    /**
     * Matches the name SaveForCropTask saves under.
     */
    public static final String WALLPAPER_FILE_NAME = "wallpaper";
    private FileCacheImpl fileCache;

    public SetWallpaperTask(ImageViewActivity.ImageViewUIHandler uiHandler, Context context,String packageName) {
        super(uiHandler);
        fileCache = CacheManager.getCacheManager(packageName).getFileCache();
    }

    @Override
    protected Bitmap doInBackground(Pair<Integer, Integer>... integers) {
        // The cache loads the entry as a Bitmap, and whatever it returns is what gets posted.
        return fileCache.load(WALLPAPER_FILE_NAME,Bitmap.class);
    }

    @Override
    protected void onPostExecute(Bitmap res) {
        super.onPostExecute(res);
        uiHandler.sendMessage(uiHandler.obtainMessage(ImageViewActivity.ImageViewUIHandler.MSG_WHAT, ImageViewActivity.ImageViewUIHandler.MSG_SET_WALLPAPER, 0, res));
    }
}
