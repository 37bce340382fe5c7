/*
 * Checks which config PropUtil starts with: cache() saves a one-category config with a chosen age
 * and URL, and categoriesRead() runs initPropUtil and counts categories. A count of 1 means the
 * cache was used, and 3 means the local S3 server's demo config. The steps share cache and server
 * state, so they must run in this order.
 */
package com.galdelix.s3photo;

import android.content.Context;

import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.config.bean.Config;
import com.galdelix.s3photo.prop.PropUtil;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;

import stubs.S3StandInServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PropUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Caches a config of the given categories (lenient JSON), saved days ago from the app's URL or another. */
    static void cache(String categories, int daysAgo, boolean sameUrl) {
        Context context = RuntimeEnvironment.getApplication();
        Config config = new Gson().fromJson("{categoryConfig:{categories:[" + categories + "]}}", Config.class);
        // The long literal makes the product a long; as an int, 25 days (2,160,000,000 ms) would
        // overflow.
        config.setDateSaved(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        config.setConfigUrl(sameUrl ? context.getString(R.string.configLocation) : "http://127.0.0.1:8089/other.json");
        CacheManager cache = CacheManager.getCacheManager(TestHost.PACKAGE);
        cache.save(PropUtil.CONFIG_CACHE_KEY, config);
        // Emptying memory leaves only the saved file, so the next read cannot come from memory.
        cache.getMemoryCache().clear();
    }

    private static int categoriesRead() {
        PropUtil.initPropUtil(RuntimeEnvironment.getApplication());
        CacheManager.getCacheManager(TestHost.PACKAGE).getMemoryCache().clear();
        return PropUtil.getConfig().getCategoryConfig().getCategories().size();
    }

    @Test
    public void readConfigKeepsFreshCacheRefetchesExpiredOrMovedOneAndFallsBackWhenDown() throws Exception {
        File root = folder.newFolder();
        S3StandInServer server = TestHost.startS3(root);
        try {
            // another app's file in the shared cache folder is not read as the config
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(TestHost.cacheFolder(), PropUtil.CONFIG_CACHE_KEY)))) {
                out.writeObject(new HashMap<String, String>());
            }
            // Nothing is cached yet, so this read must pass over the foreign file and fetch the
            // three demo categories.
            assertEquals(3, categoriesRead());
            cache("{name:Birds}", 4, true);
            // The cache is four days old and from the same URL, so its single category is kept.
            assertEquals(1, categoriesRead());
            cache("{name:Birds}", 0, false);
            // The cache is fresh but was saved from another URL, so the server's three categories
            // replace it.
            assertEquals(3, categoriesRead());
            cache("{name:Birds}", 6, true);
            // The cache is six days old, so the config is fetched again; the expiry this test
            // expects lies between four and six days.
            assertEquals(3, categoriesRead());
            // the fetched config was cached with its date and URL: the next start keeps it
            Files.write(new File(root, "s3photo-bucket/config.json").toPath(), "{}".getBytes());
            assertEquals(3, categoriesRead());
        } finally {
            server.stop();
        }
        cache("{name:Birds}", 6, true);
        // With the server stopped, even the six-day-old cache is used instead of failing.
        assertEquals(1, categoriesRead());
    }
}
