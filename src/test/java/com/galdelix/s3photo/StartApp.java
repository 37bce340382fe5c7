/*
 * Drives the launch path end to end. LoaderActivity is set up and the main looper is idled until
 * it starts its next activity. That intent builds MainActivityNew, and the looper is idled again
 * until at least five downloaded pictures are on screen. Then the view tree's texts and the
 * picture count are printed.
 */
package com.galdelix.s3photo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.S3StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, with the S3 stand-in serving the demo data, and prints what
 * the main screen shows. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        S3StandInServer server = TestHost.startS3(Files.createTempDirectory("s3").toFile());
        try {
            final LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
            // A one-element array lets the anonymous callback hand the intent back, since it can
            // only capture final locals.
            final Intent[] next = new Intent[1];
            TestHost.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // The intent is kept as it is read, because Robolectric removes it from the
                    // queue once it is returned.
                    return (next[0] = shadowOf(loader).getNextStartedActivity()) != null;
                }
            });
            // Built from the loader's own intent, so the main screen gets whatever extras the
            // loader set.
            final MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class, next[0]).setup().get();
            TestHost.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return loadedImages(main.getWindow().getDecorView()) >= 5;
                }
            });
            System.out.println("Started " + main.getClass().getSimpleName() + ", the screen shows:");
            print(main.getWindow().getDecorView(), "  ");
            System.out.println("Pictures downloaded and shown (grid cells, category icons): " + loadedImages(main.getWindow().getDecorView()));
        } finally {
            // Stopping in finally frees port 8089 even when idleUntil gives up after ten seconds.
            server.stop();
        }
    }

    /** Grid cells and category icons whose downloaded picture is shown. */
    private static int loadedImages(View view) {
        int id = view.getId();
        // Only a BitmapDrawable counts, so an image view still showing any other drawable is not
        // yet counted as loaded.
        int count = (id == R.id.gridImageView || id == R.id.categoryIcon)
                && ((ImageView) view).getDrawable() instanceof BitmapDrawable ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += loadedImages(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private static void print(View view, String indent) {
        // Returning here skips a hidden view's whole subtree, not just its own text.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent, so the printed list is flat.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
