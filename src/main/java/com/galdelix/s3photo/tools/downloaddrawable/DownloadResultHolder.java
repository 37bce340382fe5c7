package com.galdelix.s3photo.tools.downloaddrawable;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Links one download with its target view and carries the downloaded bitmap. The view is held
 * weakly, so a pending download does not keep it alive.
 */
public class DownloadResultHolder {

	private final WeakReference<ImageView> imageViewReference;
	private Bitmap result;

	public DownloadResultHolder(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	/**
	 * @return the target view, or null once it was collected.
	 */
	public final ImageView getImageView() {
		return imageViewReference.get();
	}

	public final Bitmap getResult() {
		return result;
	}

	public final void setResult(Bitmap result) {
		this.result = result;
	}
}
