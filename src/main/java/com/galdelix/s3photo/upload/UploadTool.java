/*
 * Uploads a picture in the background. It reads the whole picked picture from the content resolver
 * into memory, then PUTs it to a URL built from the configured location, the bucket name, the
 * upload folder and the current time in milliseconds. Back on the UI thread, a toast reports the
 * outcome. Any HTTP status from 200 to 299 counts as success; every other status or exception
 * counts as failure.
 */
package com.galdelix.s3photo.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.galdelix.s3photo.R;
import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.tools.GeneralTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a picked picture into the bucket's upload folder with an HTTP PUT, in the background,
 * and toasts whether that worked.
 */
public class UploadTool {
    private static final String TAG = UploadTool.class.getSimpleName();
    private static final String UPLOAD_FOLDER = "/upload/";

    private Activity activity;

    public UploadTool(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param data the result of ACTION_PICK; its data is the picture's content Uri.
     */
    public void handleUpload(Intent data) {
        // AsyncTask runs doInBackground off the UI thread and onPostExecute back on it.
        new UploadTask().execute(data.getData());
    }

    private class UploadTask extends AsyncTask<Uri, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Uri... params) {
            try {
                InputStream in = activity.getContentResolver().openInputStream(params[0]);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // Copies the picture in 8 KB chunks until read returns -1, so the whole picture is
                // held in memory before the request starts.
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                in.close();

                // Example: "http://host/" + "bucket" + "/upload/" + "1500000000000.jpg".
                URL url = new URL(PropUtil.getAwsLocation() + PropUtil.getBucketName() + UPLOAD_FOLDER
                        + System.currentTimeMillis() + ".jpg");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // setDoOutput is required before getOutputStream can send a request body.
                conn.setDoOutput(true);
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Content-Type", "image/jpeg");
                OutputStream out = conn.getOutputStream();
                out.write(bytes.toByteArray());
                out.close();
                // Reading the status sends the request and waits for the server's reply.
                int responseCode = conn.getResponseCode();
                conn.disconnect();
                return responseCode >= 200 && responseCode < 300;
            } catch (Exception e) {
                Log.d(TAG, "Upload failed", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result chooses between the two texts; DrawerJobsTest expects "Picture uploaded"
            // and "Picture not uploaded".
            GeneralTool.toastMessage(activity, result, activity.getString(R.string.upload_ok), activity.getString(R.string.upload_failed));
        }
    }
}
