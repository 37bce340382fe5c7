/*
 * Downloads JPEG images of a chosen size from the URL that FileNameUtil builds and decodes them
 * into Bitmaps. It can also store a bitmap in the device media store or set it as the wallpaper.
 * Failures are reported as a null result or false rather than thrown, so callers must check the
 * return value.
 */
package com.galdelix.s3photo.s3;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtil {

	/** Returns Bitmap for icon image size*/
	public static Bitmap getIcon(int fileIndex, int imageCategory) {
		return get(fileIndex, imageCategory, ImageSize.ICON);
	}
	
	/** Returns Bitmap for small image size*/
	public static Bitmap getSmall(int fileIndex, int imageCategory) {
		return get(fileIndex, imageCategory, ImageSize.SMALL);
	}
	
	/** Returns Bitmap for small tablet image size*/
	public static Bitmap getSmallTablet(int fileIndex, int imageCategory) {
		return get(fileIndex, imageCategory, ImageSize.SMALL_TABLET);
	}
	
	/** Returns Bitmap for large image size*/
	public static Bitmap getLarge(int fileIndex, int imageCategory) {
		return get(fileIndex, imageCategory, ImageSize.LARGE);
	}
	
	/**
	 * Downloads the image and then saves it; if the download fails, saveImage receives null and
	 * returns null.
	 */
	public static Uri saveLarge(Context context, int fileIndex, int imageCategory) {
		Bitmap bitmap = get(fileIndex, imageCategory, ImageSize.LARGE);
		return saveImage(context, bitmap);
	}
	
	public static Uri saveSmall(Context context, int fileIndex, int imageCategory) {
		Bitmap bitmap = getSmall(fileIndex, imageCategory);
		return saveImage(context, bitmap);
	}
	
	/**
	 * Returns true only when setBitmap completes; a null image or an IOException gives false.
	 */
	public static boolean setWallpaper(Context context, Bitmap image) {
		boolean result = false;
		WallpaperManager wpm = WallpaperManager.getInstance(context);
		if(image != null) {
			try {
				wpm.setBitmap(image);
				result = true;
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * Inserts a media-store row first to get a content Uri, then writes the bitmap into it as a
	 * JPEG at quality 70. TITLE uses the current time in milliseconds, while DATE_ADDED is in
	 * seconds, hence the division by 1000.
	 */
	private static Uri saveImage(Context context, Bitmap image) {
		Uri result = null;
		
		if(image != null) {
			try {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.TITLE, System.currentTimeMillis());
				values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "photo");
				values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "photo");
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
				Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				OutputStream outstream = context.getContentResolver().openOutputStream(uri);
				image.compress(Bitmap.CompressFormat.JPEG, 70, outstream);
				outstream.close();
				result = uri;
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private static Bitmap get(int fileIndex, int imageCategory, ImageSize imageSize) {
		String fileName = FileNameUtil.getFileName(fileIndex, imageCategory, imageSize);
		return download(fileName);
	}
	
	/**
	 * Returns null if the URL is malformed, the connection fails, or memory runs out while
	 * decoding. decodeStream can also return null when the data is not a decodable image.
	 */
	public static Bitmap download(String path) {
		Bitmap image = null;
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		// Gives the decoder a 16 KB scratch buffer for the decode.
		bfOptions.inTempStorage=new byte[16 * 1024];
		InputStream in = null;
		try {
			URL url = new URL(path);
			URLConnection c = url.openConnection();
			in = c.getInputStream();
			image = BitmapFactory.decodeStream(in, null, bfOptions);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// the decoder left the connection's stream open
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException closeError) {
			}
		}
		return image;
	}
 }
