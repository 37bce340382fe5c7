/*
 * Loads one preview bitmap off the UI thread and hands it back through the shared handler.
 * doInBackground reads the two ints from the first pair and asks ImageUtil for either the tablet
 * or the phone variant. onPostExecute then runs on the UI thread and wraps the bitmap into a
 * handler message.
 */
package com.galdelix.s3photo.s3.task;

import android.graphics.Bitmap;
import android.util.Pair;

import com.galdelix.s3photo.ImageViewActivity;
import com.galdelix.s3photo.s3.ImageUtil;

/**
 * Loads the small bitmap, or the tablet variant, for a pair of ints and posts it as
 * MSG_DOWNLOAD_IMAGE_VIEW.
 */
public class DownloadImageTask extends BaseImageTask<Pair<Integer,Integer>, Void, Bitmap> {
    /**
     * Fixed at construction; it decides which ImageUtil loader every run of this task uses.
     */
    private boolean isTablet;

    public DownloadImageTask(ImageViewActivity.ImageViewUIHandler uiHandler, boolean isTablet) {
        super(uiHandler);
        this.isTablet = isTablet;
    }

    @Override
    protected Bitmap doInBackground(Pair<Integer, Integer>... params) {
        // An empty or missing argument, or a pair with a null component, skips the load, so the
        // handler still receives a message with no bitmap.
        if (params == null || params.length == 0 || params[0].first == null || params[0].second == null) {
            return null;
        } else {
            if (isTablet) {
                return ImageUtil.getSmallTablet(params[0].first, params[0].second);
            } else {
                return ImageUtil.getSmall(params[0].first, params[0].second);
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // The bitmap may be null.
        uiHandler.sendMessage(uiHandler.obtainMessage(ImageViewActivity.ImageViewUIHandler.MSG_WHAT, ImageViewActivity.ImageViewUIHandler.MSG_DOWNLOAD_IMAGE_VIEW, 0, result));
    }

}
