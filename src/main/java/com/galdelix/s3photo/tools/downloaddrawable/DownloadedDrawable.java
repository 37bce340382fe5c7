package com.galdelix.s3photo.tools.downloaddrawable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * The light grey placeholder shown while an image loads. It remembers the holder of its download,
 * so a recycled view can tell which download it is waiting for.
 */
public class DownloadedDrawable extends ColorDrawable {

	private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;

	private final DownloadResultHolder resultHolder;

	public DownloadedDrawable(DownloadResultHolder resultHolder, Context context) {
		super(PLACEHOLDER_COLOR);
		this.resultHolder = resultHolder;
	}

	public final DownloadResultHolder getResultHolder() {
		return resultHolder;
	}
}
