/*
 * Holds the activity's task, UI handler, bitmap and star-refresh flag in a fragment that calls
 * setRetainInstance(true), so these values survive the activity being recreated on a configuration
 * change. The activity writes all four in onSaveInstanceState and reads them back through the
 * getters in bindUI.
 */
package com.galdelix.s3photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galdelix.s3photo.s3.task.BaseImageTask;

/**
 * This Fragment manages a single background task and retains itself across configuration changes.
 */
public class ImageViewDataFragment extends Fragment {

	private BaseImageTask<?, ?, ?> imageTask;
	private ImageViewActivity.ImageViewUIHandler uiHandler;
	private Bitmap bitmap;
	private boolean shouldRefreshStarredAfterFinish;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining keeps this instance, and the four fields, across recreation instead of
		// building a new fragment.
		setRetainInstance(true);
	}

	/**
	 * One call replaces all four values at once.
	 */
	public void setRetainData(BaseImageTask<?, ?, ?> imageTask, ImageViewActivity.ImageViewUIHandler uiHandler, Bitmap bitmap, boolean shouldRefreshStarredAfterFinish) {
		this.imageTask = imageTask;
		this.uiHandler = uiHandler;
		this.bitmap = bitmap;
		this.shouldRefreshStarredAfterFinish = shouldRefreshStarredAfterFinish;
	}

	public final BaseImageTask<?, ?, ?> getImageTask() {
		return imageTask;
	}

	public final ImageViewActivity.ImageViewUIHandler getUiHandler() {
		return uiHandler;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final boolean shouldRefreshStarredAfterFinish() {
		return shouldRefreshStarredAfterFinish;
	}
}
