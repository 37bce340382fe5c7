package com.galdelix.s3photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.s3.ImageIterator;
import com.galdelix.s3photo.starring.Star;
import com.galdelix.s3photo.starring.StarList;
import com.galdelix.s3photo.starring.StarPreferences;
import com.galdelix.s3photo.tools.PauseHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.S3StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null until startS3 runs; the PauseHandler test never starts one, hence the null check
     * in stopServer.
     */
    private S3StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * The server must be up before PropUtil.initPropUtil, because the tests then read categories
     * from PropUtil.getConfig().
     */
    private void startS3() throws Exception {
        server = TestHost.startS3(folder.getRoot());
        PropUtil.initPropUtil(context);
    }

    /**
     * setup() takes the activity through create, start and resume, so the grid exists for tap().
     */
    private MainActivityNew startMain() throws Exception {
        startS3();
        return Robolectric.buildActivity(MainActivityNew.class).setup().get();
    }

    /** Taps a grid cell; returns the viewer intent without the transition flag (no transitions here). */
    private static Intent tap(MainActivityNew main, int position) {
        // Idling first lets the grid lay out its children; without it getChildAt(position) can
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertEquals(MainActivityNew.ACTIVITY_IMAGE_VIEW, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap must set the flag, which is asserted, before it is stripped, so every intent
        // returned here and reused later lacks it.
        assertTrue(intent.getBooleanExtra("activityTransitions", false));
        intent.removeExtra("activityTransitions");
        return intent;
    }

    private static ImageViewActivity open(Intent intent) throws Exception {
        // The bitmap arrives after setup returns, so this waits until the image view holds a
        // drawable before any check reads it.
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        TestHost.idleUntil(() -> image(a) != null);
        return a;
    }

    /** Birds (4 images, new from 3) at position 0, started as MainFragment sets it up. */
    private ImageViewActivity openBirds() throws Exception {
        startS3();
        ImageIterator.init(4, 3);
        // No "s3PhotoIndex" extra is given; the viewer is expected to open at position 0.
        return open(new Intent(context, ImageViewActivity.class).putExtra("categoryId", 1));
    }

    private static Bitmap image(ImageViewActivity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.imageview)).getDrawable();
        // Null while nothing is shown, which open() waits on; any drawable that is set is assumed
        // to be a BitmapDrawable.
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    /**
     * Built fresh each call so it reflects current state; at the ends items are absent, not
     * hidden: findItem returns null for prev on the first image and for next on the last.
     */
    private static Menu menu(ImageViewActivity a) {
        Menu m = new MenuBuilder(a);
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        return m;
    }

    private static void select(ImageViewActivity a, int id) {
        // The item comes from a newly prepared menu, so the activity acts on its state at this
        // moment.
        a.onOptionsItemSelected(menu(a).findItem(id));
    }

    private static String text(ImageViewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int startedIndex(ImageViewActivity a) {
        // getNextStartedActivity consumes the intent, so each call sees only what was started
        // after the previous one; -1 means the extra is missing.
        return shadowOf(a).getNextStartedActivity().getIntExtra("s3PhotoIndex", -1);
    }

    private int viewCount() {
        // 0 when the preference was never written.
        return context.getSharedPreferences("com.example.s3photos.imagecount", 0).getInt("imageViewCount", 0);
    }

    /** The device's MediaStore row for the first insert. */
    private static ByteArrayOutputStream mediaStoreRow(ImageViewActivity a) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is registered for the URI the first insert is expected to get ("/1"
        // appended), so the bytes the activity writes for that image land in out.
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), out);
        return out;
    }

    private static int width(ByteArrayOutputStream out) {
        // Decoding the written bytes tells which size was stored: 1024 wide for the large image,
        // 220 for the small one.
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()).getWidth();
    }

    private static MotionEvent at(float x) {
        // Only x differs between the two events a fling test passes; y is fixed at 100.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0);
    }

    @Test
    public void tappedCellOpensViewerThatShowsImageAndNavigates() throws Exception {
        MainActivityNew main = startMain();
        // Switches to Birds (id 1) so that cell 0 belongs to that category.
        for (Category c : PropUtil.getConfig().getCategoryConfig().getCategories()) {
            if (c.getId() == 1) main.startCategoryMode(c);
        }
        Intent intent = tap(main, 0);
        assertEquals(0, intent.getIntExtra("s3PhotoIndex", -1));
        assertFalse(intent.getBooleanExtra("isStarred", true));
        assertEquals(1, intent.getIntExtra("categoryId", 0));

        ImageViewActivity first = open(intent);
        // 220×165 is the image size on a default screen; the xlarge test expects 400 wide.
        assertEquals(220, image(first).getWidth());
        assertEquals(165, image(first).getHeight());
        // The loading dialog must be gone once the image is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1 of 4", text(first, R.id.position_text));
        // Position 0 is a new image and position 3 is not, matching the grid's order of new images
        // first.
        assertEquals(View.VISIBLE, first.findViewById(R.id.newImage).getVisibility());
        assertNull(menu(first).findItem(R.id.prev));
        assertFalse(first.findViewById(R.id.prevButton).isEnabled());
        // Next finishes this viewer and starts another at index 1 instead of changing image in
        // place.
        first.findViewById(R.id.nextButton).performClick();
        assertTrue(first.isFinishing());
        assertEquals(1, startedIndex(first));
        assertEquals(1, viewCount());

        ImageViewActivity last = open(new Intent(intent).putExtra("s3PhotoIndex", 3));
        assertEquals("4 of 4", text(last, R.id.position_text));
        assertEquals(View.GONE, last.findViewById(R.id.newImage).getVisibility());
        assertNull(menu(last).findItem(R.id.next));
        assertFalse(last.findViewById(R.id.nextButton).isEnabled());
        select(last, R.id.prev);
        assertEquals(2, startedIndex(last));
        // FlingGestureDetector is an inner class, so it needs the outer activity instance.
        ImageViewActivity.FlingGestureDetector fling = last.new FlingGestureDetector();
        // A rightward fling (x 100 to 400) acts like prev and starts index 2.
        fling.onFling(at(100), at(400), 1000, 0);
        assertEquals(2, startedIndex(last));
        // A leftward fling on the last image starts nothing, just as the next item is absent
        // there.
        fling.onFling(at(400), at(100), -1000, 0);
        assertNull(shadowOf(last).getNextStartedActivity());
        // Still 1: neither opening the last image nor prev or flings raised the count; only the
        // earlier Next did.
        assertEquals(1, viewCount());
    }

    @Test
    public void starToggleIsSavedAtOnceAndRefreshesTheGrid() throws Exception {
        StarList stars = new StarList();
        stars.getStars().add(new Star(1, 1)); // Birds 1: same index as Animals 1, shown first
        stars.getStars().add(new Star(1, 2));
        // Stars are saved before the main screen starts, so the grid reads them when it binds
        // cells.
        StarPreferences.saveStars(context, stars);
        MainActivityNew main = startMain();
        GridView grid = main.findViewById(R.id.gridview);
        Intent intent = tap(main, 0);
        // Before toggling, the first cell (Animals 1) has no star marker.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.starred).getVisibility());

        ImageViewActivity a = open(intent);
        Menu m = menu(a);
        MenuItem star = m.findItem(R.id.star);
        assertEquals("Star", star.getTitle().toString());
        assertEquals(R.drawable.ic_star_outline_white_24dp, shadowOf(star.getIcon()).getCreatedFromResId());
        // onPrepareOptionsMenu is called again after the toggle, since the title and icon only
        // change there.
        a.onOptionsItemSelected(star);
        a.onPrepareOptionsMenu(m);
        assertEquals("Unstar", star.getTitle().toString());
        assertEquals(R.drawable.ic_star_white_24dp, shadowOf(star.getIcon()).getCreatedFromResId());
        // The star is in preferences while the viewer is still open, before any result reaches the
        // grid.
        assertNotNull(StarPreferences.loadStars(context).listContains(1, 2));
        select(a, R.id.next); // leaves without a result; the grid is refreshed all the same
        assertTrue(a.isFinishing());
        // The viewer's result is passed to the grid by hand, with whatever code it set.
        main.onActivityResult(MainActivityNew.ACTIVITY_IMAGE_VIEW, shadowOf(a).getResultCode(), null);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.starred).getVisibility());

        // the Starred grid holds Birds 1, Birds 2 and Animals 1; the second is unstarred in the
        // viewer, whose Next then opens Animals 1, now the second of two
        ListView list = main.findViewById(R.id.category_list);
        // Row 0 of the category list is the Starred category.
        list.performItemClick(list.getChildAt(0), 0, 0);
        grid.getAdapter().getView(0, null, grid); // binding the first cell grows the grid to all
        assertEquals(3, grid.getAdapter().getCount());
        // The earlier intent is reused with isStarred set, so the viewer walks the starred list,
        // here at its second entry.
        Intent second = new Intent(intent).putExtra("isStarred", true).putExtra("s3PhotoIndex", 1);
        ImageViewActivity starred = open(second);
        assertEquals("2 of 3", text(starred, R.id.position_text));
        // Unstar, then Next: the next viewer is started from the list as it stands after the
        // unstar.
        select(starred, R.id.star);
        select(starred, R.id.next);
        main.onActivityResult(MainActivityNew.ACTIVITY_IMAGE_VIEW, shadowOf(starred).getResultCode(), null);
        // Refreshing the Starred grid drops the unstarred image, leaving two cells.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.starred).getVisibility());
        ImageViewActivity next = open(shadowOf(starred).getNextStartedActivity());
        // Animals 1 moved from third to second of two, because the list was re-read after the
        // unstar.
        assertEquals("2 of 2", text(next, R.id.position_text));
        select(next, R.id.star);
        next.onBackPressed();
        // Back after an unstar sets RESULT_REFRESH_STARRED, so the grid knows to reload.
        assertEquals(ImageViewActivity.RESULT_REFRESH_STARRED, shadowOf(next).getResultCode());
        assertEquals(1, StarPreferences.loadStars(context).getStars().size());
        // Only Birds 1 remains starred.
        assertNotNull(StarPreferences.loadStars(context).listContains(1, 1));
    }

    @Test
    public void saveStoresLargeImageAndToastsResult() throws Exception {
        ImageViewActivity a = openBirds();
        // Registered before saving so the inserted image's bytes are captured.
        ByteArrayOutputStream out = mediaStoreRow(a);
        select(a, R.id.save);
        TestHost.idleUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());
        // Save stores the large 1024-wide image rather than the bitmap on screen.
        assertEquals(1024, width(out));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the large object removed from the bucket the second save fails, showing that save
        // fetches from the server.
        assertTrue(new File(folder.getRoot(), "s3photo-bucket/app/1_3_1024x768.jpg").delete());
        select(a, R.id.save);
        TestHost.idleUntil(() -> "Image not saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendSharesSavedSmallImageWithText() throws Exception {
        ImageViewActivity a = openBirds();
        ByteArrayOutputStream out = mediaStoreRow(a);
        select(a, R.id.send);
        // One-element array so the lambda can hand back the intent it consumed.
        Intent[] sent = new Intent[1];
        TestHost.idleUntil(() -> (sent[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), sent[0].getParcelableExtra(Intent.EXTRA_STREAM));
        // Send inserts the small 220-wide image, unlike save's large one.
        assertEquals(220, width(out));
        assertEquals("Shared using S3 Photo: https://play.google.com/store/apps/details?id=com.galdelix.s3photo",
                sent[0].getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeTabletViewerShowsTabletSizedImage() throws Exception {
        // On an xlarge screen the viewer loads a 400-wide image instead of 220.
        assertEquals(400, image(openBirds()).getWidth());
    }

    @Test
    public void pauseHandlerKeepsMessagesWhilePausedAndReplaysThemInOrder() {
        List<Integer> got = new ArrayList<>();
        PauseHandler handler = new PauseHandler() {
            protected void processMessage(Message msg) {
                got.add(msg.arg1);
            }
        };
        // Paused before sending, so both messages must be held, not processed.
        handler.pause();
        handler.sendMessage(handler.obtainMessage(0, 1, 0));
        handler.sendMessage(handler.obtainMessage(0, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper delivers nothing while paused.
        assertTrue(got.isEmpty());
        // resume replays the held messages; the list shows they keep their sending order.
        handler.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2), got);
    }
}
