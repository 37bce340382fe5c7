/*
 * A file-backed Cache that keeps entries as files in an "Android/data/<package>/cache/" folder on
 * external storage. Bitmaps are written as JPEG through BitmapPersister, and all other objects go
 * through Java serialization in SerializablePersister. On load, the persister is chosen by the
 * requested class, not by what the file holds. The constructor creates the folder when storage is
 * readable and writable. Every method rebuilds the folder path on each call.
 */
package com.galdelix.s3photo.cache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.galdelix.s3photo.cache.persist.BitmapPersister;
import com.galdelix.s3photo.cache.persist.SerializablePersister;

import java.io.File;

/**
 * Cache implementation.
 *
 */

public class FileCacheImpl implements Cache {
  private static final String TAG = "FileCacheImpl";
  private String packageName;

  /**
   * @param packageName
   *            application package name
   */
  public FileCacheImpl(String packageName) {
    this.packageName = packageName;
    this.initCacheFolder();
  }

  public void clear() {
    if (SDUtil.isWritable()) {
      File cacheFolder = getCacheFolder();
      // listFiles gives null when the folder is missing or cannot be read, hence the check.
      // Non-empty subdirectories fail to delete and stay.
      File[] cacheFiles = cacheFolder.listFiles();
      if (cacheFiles != null) {
        for (File file : cacheFiles) {
          file.delete();
        }
      }
    }
  }

  public boolean contains(final String fileName) {
    // Checks only that the path exists, without a storage-state check; a directory with that name
    // also counts.
    File imageFile = new File(getCacheFolder(), fileName);
    return imageFile.exists();
  }

  public <T> void save(final String fileName, final T object) {
    // Null objects and unwritable storage are skipped silently, so nothing is saved and no error
    // is reported.
    if (SDUtil.isWritable() && object != null) {
      if (object instanceof Bitmap) {
        BitmapPersister.save((Bitmap) object, fileName, getCacheFolder());
      } else {
        SerializablePersister.save(object, fileName, getCacheFolder());
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T load(String fileName, Class<T> responseClass) {
    // Example: load("config", Config.class) takes the serializable branch, while Bitmap.class
    // takes the JPEG branch. A missing file gives null without calling either persister.
    return this.contains(fileName) ? responseClass.equals(Bitmap.class) ? (T) BitmapPersister.load(
        fileName, getCacheFolder()) : (T) SerializablePersister.load(fileName, getCacheFolder())
        : null;
  }

  /**
   * Initialize cache folder.
   */
  private void initCacheFolder() {
    if (SDUtil.isReadable() && SDUtil.isWritable()) {
      File cacheFolder = getCacheFolder();
      if (!cacheFolder.exists() || !cacheFolder.isDirectory()) {
        Log.d(TAG, "Creating cache folder in " + cacheFolder.getPath());
        // The result of mkdirs is ignored; if it fails, later saves fail inside the persisters,
        // which log the error.
        cacheFolder.mkdirs();
      }
    }
  }

  /**
   * Get {@link File} representing cache folder.
   * 
   * @return {@link File} representing cache folder.
   */
  public File getCacheFolder() {
    // For package "p", the path becomes <external storage>/Android/data/p/cache/.
    final String cacheFolderName = "/Android/data/" + packageName + "/cache/";
    return new File(Environment.getExternalStorageDirectory(), cacheFolderName);
  }

  /**
   * Get cache folder size.
   * 
   * @return Size of cache folder.
   */
  public long getCacheFolderSize() {
    long result = 0L;
    if (SDUtil.isReadable()) {
      File dirCurrent = getCacheFolder();
      File[] fileList = dirCurrent.listFiles();
      if (fileList != null) {
        for (int i = 0; i < fileList.length; i++) {
          // Directories are skipped, not recursed into, so their contents are not counted.
          if (!fileList[i].isDirectory())
            result += fileList[i].length();
        }
      }
    }
    return result;
  }
}
