/*
 * Base for the image AsyncTasks: it keeps the UI handler that each subclass posts its finished
 * result to from onPostExecute.
 */
package com.galdelix.s3photo.s3.task;

import android.os.AsyncTask;

import com.galdelix.s3photo.ImageViewActivity;

public abstract class BaseImageTask<Params,Progress,Result> extends AsyncTask<Params, Progress, Result> {
    protected ImageViewActivity.ImageViewUIHandler uiHandler;

    public BaseImageTask(ImageViewActivity.ImageViewUIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }
}
