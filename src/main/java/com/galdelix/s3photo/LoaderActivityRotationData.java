package com.galdelix.s3photo;

import android.os.AsyncTask;

/**
 * class storing data on device rotation
 */
public class LoaderActivityRotationData {
    /**
     * reference to async task
     */
    public AsyncTask<?, ?, ?> backgroundTask;
    /**
     * reference to UI handler
     */
    public Object uiHandler;
}
