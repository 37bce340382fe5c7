/*
 * Saves the small image for the pair's two ints through ImageUtil.saveSmall in the background. It
 * then posts the resulting Uri to the UI handler on the main thread.
 */
package com.galdelix.s3photo.s3.task;

import android.app.Activity;
import android.net.Uri;
import android.util.Pair;

import com.galdelix.s3photo.ImageViewActivity;
import com.galdelix.s3photo.s3.ImageUtil;

/**
 * Saves the small image and posts the returned Uri, which may be null, as
 * MSG_DOWNLOAD_SEND.
 */
public class SendWallpaperTask extends BaseImageTask<Pair<Integer,Integer>, Void, Uri> {
    /**
     * Passed to ImageUtil.saveSmall so it can store the image.
     */
    private Activity activity;

    public SendWallpaperTask(ImageViewActivity.ImageViewUIHandler uiHandler, Activity activity) {
        super(uiHandler);
        this.activity = activity;
    }

    @Override
    protected Uri doInBackground(Pair<Integer, Integer>... params) {
        // Only the first pair is read, and the call expects at least one argument.
        return ImageUtil.saveSmall(activity, params[0].first, params[0].second);
    }

    @Override
    protected void onPostExecute(Uri res) {
        super.onPostExecute(res);
        uiHandler.sendMessage(uiHandler.obtainMessage(ImageViewActivity.ImageViewUIHandler.MSG_WHAT, ImageViewActivity.ImageViewUIHandler.MSG_DOWNLOAD_SEND, 0, res));
    }
}
