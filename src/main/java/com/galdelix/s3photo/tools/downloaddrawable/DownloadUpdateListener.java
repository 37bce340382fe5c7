package com.galdelix.s3photo.tools.downloaddrawable;

/**
 * Told by a download thread each time one of its downloads has finished.
 */
public interface DownloadUpdateListener {
	/**
	 * Called on the download thread, with the holder of the finished download.
	 */
	void handleDownloadUpdate(DownloadResultHolder resultHolder);
}
