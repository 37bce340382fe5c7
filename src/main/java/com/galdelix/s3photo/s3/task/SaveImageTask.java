/*
 * Saves the full-size image for the pair's two ints through ImageUtil.saveLarge in the background.
 * It then reports the outcome to the UI handler as a Boolean.
 */
package com.galdelix.s3photo.s3.task;

import android.app.Activity;
import android.net.Uri;
import android.util.Pair;

import com.galdelix.s3photo.ImageViewActivity;
import com.galdelix.s3photo.s3.ImageUtil;

/**
 * Saves the large image through ImageUtil and posts whether that worked, as
 * MSG_DOWNLOAD_SAVE.
 */
public class SaveImageTask extends BaseImageTask<Pair<Integer,Integer>, Void, Boolean> {

    /**
     * Passed to ImageUtil.saveLarge on the background thread.
     */
    private Activity activity;

    public SaveImageTask(ImageViewActivity.ImageViewUIHandler uiHandler, Activity activity) {
        super(uiHandler);

        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Pair<Integer, Integer>... params) {
        Uri res = ImageUtil.saveLarge(activity, params[0].first, params[0].second);
        // A returned Uri counts as success and null as failure, so callers see only true or false,
        // never the Uri itself.
        return (res != null) ? true : false;
    }

    @Override
    protected void onPostExecute(Boolean res) {
        super.onPostExecute(res);
        uiHandler.sendMessage(uiHandler.obtainMessage(ImageViewActivity.ImageViewUIHandler.MSG_WHAT, ImageViewActivity.ImageViewUIHandler.MSG_DOWNLOAD_SAVE, 0, res));
    }

}
