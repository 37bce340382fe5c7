package com.galdelix.s3photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.fragments.CategoryFragment;
import com.galdelix.s3photo.fragments.MainFragment;
import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.s3.ImageIterator;
import com.galdelix.s3photo.s3.ImageSize;
import com.galdelix.s3photo.starring.Star;
import com.galdelix.s3photo.starring.StarList;
import com.galdelix.s3photo.starring.StarPreferences;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadResultHolder;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadUpdateRunnable;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadedDrawable;
import com.galdelix.s3photo.tools.downloaddrawable.ImageDownloadWorkingThread;
import com.galdelix.s3photo.views.grid.ImageAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.S3DemoData;
import stubs.S3StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {
    /**
     * One category with 4 images, new from index 3; used alone for a one-category config or joined
     * with others.
     */
    private static final String BIRDS = "{'id':1,'name':'Birds','imageCount':4,'newImageStart':3}";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private S3StandInServer server;
    /**
     * Kept so tests can drive the lifecycle: recreate, pause, stop, restart, resume, destroy.
     */
    private ActivityController<MainActivityNew> controller;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Serves the demo data (or these categories), loads the config as LoaderActivity does and opens the main screen. */
    private MainActivityNew start(String categories) throws Exception {
        File root = folder.newFolder();
        server = TestHost.startS3(root);
        if (categories != null) {
            // Overwrites the bucket's config.json with a wrapper around the given category
            // objects; with null the demo's three categories stay.
            Files.write(new File(root, S3DemoData.BUCKET + "/config.json").toPath(),
                    ("{'categoryConfig':{'categories':[" + categories + "]}}").getBytes("UTF-8"));
        }
        // Clearing the cache means cells come from this server's downloads, which the cache-file
        // checks such as "1_1_120x90" depend on.
        CacheManager.getCacheManager(TestHost.PACKAGE).clear();
        PropUtil.initPropUtil(context);
        controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        return controller.get();
    }

    private static boolean shown(View cell) {
        return ((ImageView) cell.findViewById(R.id.gridImageView)).getDrawable() instanceof BitmapDrawable;
    }

    /** Waits until the grid shows n cells, each with its downloaded picture; returns the S3 indexes. */
    private static Integer[] waitGrid(final MainActivityNew a, final int n) throws Exception {
        final GridView grid = (GridView) a.findViewById(R.id.gridview);
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both adapter count and laid-out children must equal n, and every child must show
                // its picture, before the wait ends.
                boolean all = grid.getCount() == n && grid.getChildCount() == n;
                for (int i = 0; i < grid.getChildCount(); i++) all &= shown(grid.getChildAt(i));
                return all;
            }
        });
        Integer[] items = new Integer[n];
        for (int i = 0; i < n; i++) items[i] = (Integer) grid.getItemAtPosition(i);
        return items;
    }

    private static int visibility(MainActivityNew a, int cell, int id) {
        return ((GridView) a.findViewById(R.id.gridview)).getChildAt(cell).findViewById(id).getVisibility();
    }

    private static String tab(MainActivityNew a, int i) {
        // The tab strip's first child holds one text view per tab: 0 is "Categories", 1 is the
        // current grid.
        return ((TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(i)).getText().toString();
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.categoryName)).getText().toString();
    }

    private static Menu menu(MainActivityNew a) {
        Menu menu = new MenuBuilder(a);
        // The menu is inflated directly here, so only onPrepareOptionsMenu of the activity runs.
        a.getMenuInflater().inflate(R.menu.mainmenu, menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static void saveStars(Context context, Star... stars) {
        StarList list = new StarList();
        list.getStars().addAll(Arrays.asList(stars));
        StarPreferences.saveStars(context, list);
    }

    private static int downloadThreads() {
        int n = 0;
        // Counts every ImageDownloadWorkingThread in the JVM; tests compare counts, not absolute
        // numbers.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof ImageDownloadWorkingThread) n++;
        return n;
    }

    @Test
    public void mainScreenShowsTabsCategoriesAndGrid() throws Exception {
        // Baseline taken before the screen exists, for the final check after destroy.
        int before = downloadThreads();
        saveStars(context, new Star(2, 2), new Star(1, 4));
        MainActivityNew a = start(null);

        assertEquals("Categories", tab(a, 0));
        assertEquals("ANIMALS", tab(a, 1));
        assertArrayEquals(new Integer[]{1, 2, 3}, waitGrid(a, 3));
        assertEquals(View.GONE, visibility(a, 0, R.id.starred));
        // Star(2, 2) marks the second cell, while image 1 stays unmarked despite Star(1, 4).
        assertEquals(View.VISIBLE, visibility(a, 1, R.id.starred));
        assertEquals(View.GONE, visibility(a, 0, R.id.newImage));
        final ListView list = (ListView) a.findViewById(R.id.category_list);
        // Waits for the Birds row icon, which loads after the list appears.
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) list.getChildAt(2).findViewById(R.id.categoryIcon)).getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals(3, list.getCount());
        assertEquals("Starred", name(list, 0));
        // The Starred row's count equals the number of saved stars, 2.
        assertEquals(2, ((Category) list.getItemAtPosition(0)).getImageCount());
        assertEquals("Animals (3)", name(list, 1));
        // Counts are shown in brackets, and a category with new images gets a " new" suffix whose
        // colour span is checked exactly.
        assertEquals("Birds (4) new", name(list, 2));
        Spanned birds = (Spanned) ((TextView) list.getChildAt(2).findViewById(R.id.categoryName)).getText();
        assertEquals(0xff00aa00, birds.getSpans(0, birds.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        // Cache keys follow category_index_WxH, as the scrolling test builds them: Birds image 1
        // and Animals image 3 at icon size.
        assertTrue(new File(TestHost.cacheFolder(), "1_1_120x90").isFile());
        assertTrue(new File(TestHost.cacheFolder(), "2_3_120x90").isFile());
        assertEquals(3, PropUtil.getConfig().getCategoryConfig().getCategories().size());

        // the download threads are kept across a rotation and end with the screen
        int running = downloadThreads();
        // recreate stands in for a rotation; the thread count must return to the same number, not
        // grow.
        controller.recreate();
        TestHost.idleUntil(() -> downloadThreads() == running);
        // Destroying the screen must end its download threads, back to the baseline.
        controller.pause().stop().destroy();
        TestHost.idleUntil(() -> downloadThreads() == before);
    }

    @Test
    public void oneCategoryShowsGridWithoutTabsNewImagesFirst() throws Exception {
        MainActivityNew a = start(BIRDS);

        assertEquals(View.GONE, a.findViewById(R.id.sliding_tabs).getVisibility());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
        // New images 3 and 4 come first, then the older 1 and 2.
        assertArrayEquals(new Integer[]{3, 4, 1, 2}, waitGrid(a, 4));
    }

    @Test
    public void oldStarredDoesNotCountAsSecondCategory() throws Exception {
        // A second category named _oldstarred does not make the screen show tabs.
        MainActivityNew a = start(BIRDS + ",{'id':3,'name':'_oldstarred','imageCount':2}");

        assertEquals(View.GONE, a.findViewById(R.id.sliding_tabs).getVisibility());
    }

    @Test
    public void tappingCategoryShowsItsGridAndTitle() throws Exception {
        MainActivityNew a = start(null);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(0).performClick();
        // Clicking tab 0 shows the category page.
        assertEquals(0, pager.getCurrentItem());
        ListView list = (ListView) a.findViewById(R.id.category_list);
        // Row 2 is Birds, after Starred and Animals.
        list.performItemClick(list.getChildAt(2), 2, 2);

        assertEquals(1, pager.getCurrentItem());
        assertEquals("BIRDS", tab(a, 1));
        waitGrid(a, 4);
        // Cell 1 (image 4) is new; cell 2 (image 1) is not.
        assertEquals(View.VISIBLE, visibility(a, 1, R.id.newImage));
        assertEquals(View.GONE, visibility(a, 2, R.id.newImage));
    }

    @Test
    public void menuSwitchesToRandomOrderAndBackToList() throws Exception {
        MainActivityNew a = start(null);
        Menu menu = menu(a);
        MenuItem item = menu.findItem(R.id.mainmenuListRandomSwitch);
        assertEquals("Random", item.getTitle().toString());

        a.onOptionsItemSelected(item);
        // The title and icon only change after prepare runs again.
        a.onPrepareOptionsMenu(menu);
        assertEquals("List", item.getTitle().toString());
        assertEquals(R.drawable.ic_format_list_numbered_white_24dp, shadowOf(item.getIcon()).getCreatedFromResId());
        // Random order is marked in the tab title, which survives the pause-to-resume cycle below.
        assertEquals("ANIMALS:RANDOM", tab(a, 1));
        controller.pause().stop().restart().resume(); // an image opened and closed
        assertEquals("ANIMALS:RANDOM", tab(a, 1));
        Integer[] random = waitGrid(a, 3);
        // Random order is checked only as the same set of indexes.
        Arrays.sort(random);
        assertArrayEquals(new Integer[]{1, 2, 3}, random);

        a.onOptionsItemSelected(item);
        a.onPrepareOptionsMenu(menu);
        assertEquals("Random", item.getTitle().toString());
        assertEquals(R.drawable.ic_shuffle_white_24dp, shadowOf(item.getIcon()).getCreatedFromResId());
        assertEquals("ANIMALS", tab(a, 1));
        assertArrayEquals(new Integer[]{1, 2, 3}, waitGrid(a, 3));
    }

    @Test
    public void starredCategoryShowsStarredImagesOrWithoutStarsToasts() throws Exception {
        saveStars(context, new Star(1, 4), new Star(2, 2));
        MainActivityNew a = start(null);
        ListView list = (ListView) a.findViewById(R.id.category_list);
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals("STARRED", tab(a, 1));
        // The Starred grid follows the saved star order, not index order.
        assertArrayEquals(new Integer[]{4, 2}, waitGrid(a, 2));
        assertEquals(View.VISIBLE, visibility(a, 0, R.id.starred));
        assertEquals(View.VISIBLE, visibility(a, 1, R.id.starred));
        Menu menu = menu(a);
        // The list/random switch is hidden while Starred is shown.
        assertFalse(menu.findItem(R.id.mainmenuListRandomSwitch).isVisible());

        // Leave Starred for Animals, clear all stars, then tap Starred again.
        list.performItemClick(list.getChildAt(1), 1, 1);
        saveStars(context);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // With no stars the tap only toasts, and the switch stays visible, so the screen did not
        // enter Starred.
        assertEquals("No starred items yet", ShadowToast.getTextOfLatestToast());
        assertTrue(menu(a).findItem(R.id.mainmenuListRandomSwitch).isVisible());
        a.onOptionsItemSelected(menu.findItem(R.id.mainmenuStar));
        // The menu's star item toasts too, making two toasts in all.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsCategoriesBesideGrid() throws Exception {
        MainActivityNew a = start(null);

        // The large layout has no pager; both fragments sit side by side.
        assertNull(a.findViewById(R.id.viewPager));
        FragmentManager fm = a.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.categoryFragment) instanceof CategoryFragment);
        assertTrue(fm.findFragmentById(R.id.mainFragment) instanceof MainFragment);
        controller.pause().resume(); // e.g. a share chooser on top
        // The category list is still filled after resuming.
        assertEquals(3, ((ListView) a.findViewById(R.id.category_list)).getCount());
        waitGrid(a, 3);
    }

    @Test
    @Config(qualifiers = "w300dp-h400dp-xhdpi")
    public void smallestSide600PxGivesSmallImagesIn160x120Cells() throws Exception {
        MainActivityNew a = start(null);

        waitGrid(a, 3);
        ViewGroup.LayoutParams cell = ((GridView) a.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.gridImageView).getLayoutParams();
        // 300 dp at xhdpi is 600 px on the smallest side; cells are 160×120 while the cached image
        // is the 220×165 size.
        assertEquals(160, cell.width);
        assertEquals(120, cell.height);
        assertTrue(new File(TestHost.cacheFolder(), "2_1_220x165").isFile());
    }

    @Test
    public void scrollingDropsQueuedDownloadsOfHiddenCells() throws Exception {
        // one cell more than twice the workers: the last cell is the second download of worker 0
        int n = Runtime.getRuntime().availableProcessors() * 2 + 1;
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int i = 1; i <= n; i++) {
            // Bitmaps are put in the memory cache first, so workers finish each cell without the
            // server.
            CacheManager.getCacheManager(TestHost.PACKAGE).getMemoryCache().save("1_" + i + "_120x90", bitmap);
        }
        // n images with no new ones, so cell i shows index i + 1.
        ImageIterator.init(n, 0);
        ImageAdapter adapter = new ImageAdapter(context, new Category(1, "B", "", n, 0), ImageSize.ICON, new Point(120, 90));
        final View[] cells = new View[n];
        synchronized (adapter) { // each worker waits in handleDownloadUpdate after its first download
            // Each getView queues one download while the adapter's lock is held, so no worker can
            // deliver yet.
            for (int i = 0; i < n; i++) cells[i] = adapter.getView(i, null, new GridView(context));
            // onScroll reports only cell 0 visible, so queued downloads for the other cells are to
            // be dropped.
            adapter.onScroll(null, 0, 1, n);
        }
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(cells[0]);
            }
        });
        // The pause gives workers time to run anything still queued before the looper is idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The last cell's queued download was dropped, so it never shows its picture.
        assertFalse(shown(cells[n - 1]));
    }

    @Test
    public void downloadIsShownOnlyInViewStillWaitingForIt() {
        ImageView view = new ImageView(context);
        DownloadResultHolder old = new DownloadResultHolder(view);
        // Two holders target the same view, but the view's drawable links to current only.
        DownloadResultHolder current = new DownloadResultHolder(view);
        view.setImageDrawable(new DownloadedDrawable(current, context));
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        old.setResult(bitmap);
        // The old holder's result is ignored because the view is waiting for current.
        new DownloadUpdateRunnable(old).run();
        assertTrue(view.getDrawable() instanceof DownloadedDrawable);
        current.setResult(bitmap);
        new DownloadUpdateRunnable(current).run();
        // The current holder's result replaces the placeholder with its exact bitmap.
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void cacheKeepsInMemoryAndOnStorage() {
        // Mounted storage lets the cache write its file copy.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHost.cacheFolder().mkdirs();
        CacheManager cache = CacheManager.getCacheManager(TestHost.PACKAGE);
        Bitmap bitmap = Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888);
        cache.save("x", bitmap);
        // The first load returns the same instance, from memory.
        assertSame(bitmap, cache.load("x", Bitmap.class));
        cache.getMemoryCache().clear();
        // With memory cleared the bitmap is read back from the file, and the load puts it in
        // memory again.
        assertEquals(12, cache.load("x", Bitmap.class).getWidth());
        assertNotNull(cache.getMemoryCache().load("x", Bitmap.class));
        // clear empties both memory and file stores.
        cache.clear();
        assertNull(cache.load("x", Bitmap.class));
        assertFalse(cache.contains("x"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        cache.save("y", bitmap);
        // With storage removed, save skips the file cache.
        assertFalse(cache.getFileCache().contains("y"));
    }
}
