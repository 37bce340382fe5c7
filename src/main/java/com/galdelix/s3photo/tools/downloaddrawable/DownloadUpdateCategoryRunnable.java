/*
 * Works exactly as DownloadUpdateRunnable and passes the holder straight through; only its type
 * differs.
 */
package com.galdelix.s3photo.tools.downloaddrawable;

/**
 * The DownloadUpdateRunnable for category icons.
 */
public class DownloadUpdateCategoryRunnable extends DownloadUpdateRunnable {

	public DownloadUpdateCategoryRunnable(DownloadResultHolder resultHolder) {
		super(resultHolder);
	}
}
