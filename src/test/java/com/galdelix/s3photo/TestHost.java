package com.galdelix.s3photo;

import android.os.Environment;
import android.os.Looper;

import com.galdelix.s3photo.cache.CacheManager;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import stubs.S3DemoData;
import stubs.S3StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start example: the S3 stand-in with the demo data on the port
 * the app's strings name, mounted external storage, and an empty memory cache (static state lives
 * on between tests).
 */
public final class TestHost {
    public static final String PACKAGE = "com.galdelix.s3photo";

    public static S3StandInServer startS3(File root) throws IOException {
        S3DemoData.write(root);
        S3StandInServer server = new S3StandInServer(root, 8089);
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheManager.getCacheManager(PACKAGE).getMemoryCache().clear();
        // each test gets new external storage; the app made its cache folder once, at first use
        cacheFolder().mkdirs();
        return server;
    }

    public static File cacheFolder() {
        return CacheManager.getCacheManager(PACKAGE).getFileCache().getCacheFolder();
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
