package com.galdelix.s3photo.tools.downloaddrawable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued downloads one after another and tells the listener after each one. Every runnable
 * added must be an AbstractDownloadRunnable. A daemon thread; it stops when interrupted.
 */
public class ImageDownloadWorkingThread extends Thread {

	private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	private final DownloadUpdateListener listener;

	public ImageDownloadWorkingThread(DownloadUpdateListener listener) {
		this.listener = listener;
		setDaemon(true);
	}

	public void addDownload(Runnable runnable) {
		queue.add(runnable);
	}

	/**
	 * Removes the runnable if it has not been started yet.
	 */
	public void removeRunnable(Runnable runnable) {
		queue.remove(runnable);
	}

	@Override
	public void run() {
		try {
			while (true) {
				Runnable runnable = queue.take();
				runnable.run();
				listener.handleDownloadUpdate(((AbstractDownloadRunnable) runnable).getResultHolder());
			}
		} catch (InterruptedException e) {
			// interrupted: stop working
		}
	}
}
