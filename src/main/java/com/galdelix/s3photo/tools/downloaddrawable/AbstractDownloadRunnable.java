package com.galdelix.s3photo.tools.downloaddrawable;

/**
 * A download run by ImageDownloadWorkingThread. run() puts its bitmap into the result holder.
 */
public abstract class AbstractDownloadRunnable implements Runnable {

	private final DownloadResultHolder resultHolder;

	public AbstractDownloadRunnable(DownloadResultHolder resultHolder) {
		this.resultHolder = resultHolder;
	}

	public final DownloadResultHolder getResultHolder() {
		return resultHolder;
	}
}
