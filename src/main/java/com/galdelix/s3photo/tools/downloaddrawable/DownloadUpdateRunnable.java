package com.galdelix.s3photo.tools.downloaddrawable;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Posted to the UI thread after a download. Sets the bitmap only if the view still shows the
 * placeholder of this download; a recycled row may already wait for another one.
 */
public class DownloadUpdateRunnable implements Runnable {

	private final DownloadResultHolder resultHolder;

	public DownloadUpdateRunnable(DownloadResultHolder resultHolder) {
		this.resultHolder = resultHolder;
	}

	@Override
	public void run() {
		ImageView imageView = resultHolder.getImageView();
		Bitmap bitmap = resultHolder.getResult();
		if (imageView != null && bitmap != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable && ((DownloadedDrawable) drawable).getResultHolder() == resultHolder) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
