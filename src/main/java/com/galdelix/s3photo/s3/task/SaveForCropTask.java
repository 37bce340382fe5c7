/*
 * Prepares a full-size image for cropping. doInBackground loads the large bitmap for the pair's
 * two ints and writes it to the package's file cache. It then builds the file path from the cache
 * folder and the fixed name. onPostExecute posts that path string to the UI handler.
 */
package com.galdelix.s3photo.s3.task;

import android.graphics.Bitmap;
import android.util.Pair;

import com.galdelix.s3photo.ImageViewActivity;
import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.cache.FileCacheImpl;
import com.galdelix.s3photo.s3.ImageUtil;

import java.io.File;

/**
 * Saves the large bitmap to the file cache under a fixed name and posts that file's path as
 * MSG_DOWNLOAD_SAVE_FOR_CROP.
 */
public class SaveForCropTask extends BaseImageTask<Pair<Integer,Integer>, Void, String> {
    /**
     * Same value as SetWallpaperTask.WALLPAPER_FILE_NAME, so both tasks address the same cache
     * entry name.
     */
    public static final String WALLPAPER_FILE_NAME = "wallpaper";
    private FileCacheImpl fileCache;

    public SaveForCropTask(ImageViewActivity.ImageViewUIHandler uiHandler,String packageName) {
        super(uiHandler);
        // The file cache is resolved once, from the package name, when the task is built.
        fileCache = CacheManager.getCacheManager(packageName).getFileCache();
    }

    @Override
    protected String doInBackground(Pair<Integer,Integer>... params) {
        Bitmap b = ImageUtil.getLarge(params[0].first,params[0].second);

        // Because the name is fixed, each run writes to the same cache entry as the previous one.
        fileCache.save(WALLPAPER_FILE_NAME, b);

        File cacheTempFolder = fileCache.getCacheFolder();
        // The returned path comes from the folder plus the name, not from save, so it names the
        // expected location whether or not the save wrote a file.
        File cacheTempFile = new File(cacheTempFolder, WALLPAPER_FILE_NAME);

        return cacheTempFile.toString();
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
        uiHandler.sendMessage(uiHandler.obtainMessage(ImageViewActivity.ImageViewUIHandler.MSG_WHAT, ImageViewActivity.ImageViewUIHandler.MSG_DOWNLOAD_SAVE_FOR_CROP, 0, res));
    }
}
