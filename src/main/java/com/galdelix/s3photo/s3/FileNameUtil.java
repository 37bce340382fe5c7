/*
 * Builds image names as category_index_WIDTHxHEIGHT; for example, category 3, index 12 and a size
 * of 200 by 300 give "3_12_200x300".
 */
package com.galdelix.s3photo.s3;

import com.galdelix.s3photo.prop.PropUtil;

public class FileNameUtil {
	private final static String IMAGE_EXTENSION = ".jpg";
	
	public static String getFileName(int fileIndex, int imageCategory, ImageSize imageSize) {
		StringBuilder sb = new StringBuilder();
		// The full URL is awsLocation, bucket name and folder path joined with no separators
		// added, followed by the name and ".jpg". The resource values must therefore carry their
		// own slashes, and PropUtil must be initialised first.
		sb.append(PropUtil.getAwsLocation())
		  .append(PropUtil.getBucketName())
		  .append(PropUtil.getAppImageFolderPath())
		  .append(getFileNameWitoutPathExtenstion(fileIndex, imageCategory, imageSize))
		  .append(IMAGE_EXTENSION);
		return sb.toString();
	}
	
	public static String getFileNameWitoutPathExtenstion(int fileIndex, int imageCategory, ImageSize imageSize) {
		StringBuilder sb = new StringBuilder();
		sb.append(imageCategory)
		  .append("_")
		  .append(fileIndex)
		  .append("_")
		  .append(imageSize.getWidth())
		  .append("x")
		  .append(imageSize.getHeight());
		return sb.toString();
	}
}
