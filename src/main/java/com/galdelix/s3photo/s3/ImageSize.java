package com.galdelix.s3photo.s3;

/**
 * The 4:3 image sizes stored in the bucket, smallest first. The size is part of each file name.
 */
public enum ImageSize {
	ICON(120, 90),
	SMALL(220, 165),
	SMALL_TABLET(400, 300),
	LARGE(1024, 768);

	private final int width;
	private final int height;

	private ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
