/*
 * Tests the set-wallpaper path: the viewer's button hands the shown picture to CropImage, and
 * CropImage's result comes back to the viewer, which sets the system wallpaper and shows a toast.
 * The other tests call CropImage's rectangle maths directly, or start it with a cancel click or an
 * undecodable file. Every test decodes bitmaps as a device would. Only the first test starts the
 * local S3 server, which stopServer then shuts down.
 */
package com.galdelix.s3photo;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.s3.ImageIterator;
import com.galdelix.s3photo.tools.cropimage.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.S3StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private S3StandInServer server;

    @Before
    public void decodeAsDevice() {
        // With invalid data disallowed, Robolectric's BitmapFactory returns null for bytes that
        // are not an image, as a device does; the undecodable-file case needs this.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @After
    public void stopServer() {
        // The server is null in the tests that never start it.
        if (server != null) server.stop();
    }

    /**
     * Searches depth first by exact text and returns the first match, or null if there is none.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Starts CropImage with the intent, clicks the named button if any, and checks it finished. */
    private static ShadowActivity crop(Intent intent, String buttonText) {
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        if (buttonText != null) button(crop.getWindow().getDecorView(), buttonText).performClick();
        // With no button to click, CropImage must finish on its own during setup.
        assertTrue(crop.isFinishing());
        return shadowOf(crop);
    }

    @Test
    public void fabCropsDownloadedImageAndSetsWallpaper() throws Exception {
        server = TestHost.startS3(folder.newFolder());
        Context context = RuntimeEnvironment.getApplication();
        PropUtil.initPropUtil(context);
        ImageIterator.init(4, 3);
        Intent intent = new Intent(context, ImageViewActivity.class)
                .putExtra("s3PhotoIndex", 0).putExtra("isStarred", false).putExtra("categoryId", 1);
        final ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        // Waits until the picture is shown before the FAB is clicked.
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) viewer.findViewById(R.id.imageview)).getDrawable() != null;
            }
        });

        viewer.findViewById(R.id.imageview_fab).performClick();
        final Intent[] started = new Intent[1];
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // This is null until the viewer calls startActivityForResult; the intent is stored
                // as it is read.
                ShadowActivity.IntentForResult next = shadowOf(viewer).getNextStartedActivityForResult();
                return next != null && (started[0] = next.intent) != null;
            }
        });
        // The picture to crop is passed as a file named wallpaper in the app's cache folder.
        assertEquals(new File(TestHost.cacheFolder(), "wallpaper").getPath(), started[0].getStringExtra("image-path"));
        ShadowActivity crop = crop(started[0], "Save");
        assertEquals(Activity.RESULT_OK, crop.getResultCode());

        // Delivers CropImage's result to the viewer as if the activity had returned it.
        shadowOf(viewer).receiveResult(started[0], Activity.RESULT_OK, crop.getResultIntent());
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(context.getString(R.string.imageViewActivityWallpaperSet), ShadowToast.getTextOfLatestToast());
        // The bitmap that Robolectric's WallpaperManager recorded for the system wallpaper.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // no desired wallpaper size under Robolectric, so the screen's
        Point screen = new Point();
        viewer.getWindowManager().getDefaultDisplay().getSize(screen);
        // The saved wallpaper must match the display size exactly.
        assertEquals(screen, new Point(wallpaper.getWidth(), wallpaper.getHeight()));
    }

    @Test
    public void cropRectIsLargestCentredRegionOfAspect() {
        // For 1000×500 at 1:1, the largest square has side 500 and is centred at left (1000 − 500)
        // / 2 = 250, so it spans 250 to 750 across and the full height.
        assertEquals(new Rect(250, 0, 750, 500), CropImage.getCropRect(1000, 500, 1, 1));
        // The portrait mirror: 500×1000 gives top (1000 − 500) / 2 = 250.
        assertEquals(new Rect(0, 250, 500, 750), CropImage.getCropRect(500, 1000, 1, 1));
    }

    @Test
    public void cancelAndUndecodablePathReturnCanceled() throws Exception {
        File jpeg = folder.newFile();
        // A real 40×30 JPEG, so CropImage opens and only the Cancel click decides the result.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Intent ok = new Intent().putExtra("image-path", jpeg.getPath());
        assertEquals(Activity.RESULT_CANCELED, crop(ok, "Cancel").getResultCode());
        File bad = folder.newFile();
        // These bytes decode to null, which CropImage answers by finishing with RESULT_CANCELED
        // without any click.
        new FileOutputStream(bad).write("no picture".getBytes());
        Intent intent = new Intent().putExtra("image-path", bad.getPath());
        assertEquals(Activity.RESULT_CANCELED, crop(intent, null).getResultCode());
    }
}
