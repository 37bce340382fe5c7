package com.galdelix.s3photo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;

import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.starring.StarList;
import com.galdelix.s3photo.starring.StarPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.S3StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private S3StandInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private Intent launch() throws Exception {
        // The progress dialog is checked right after setup, before loading completes.
        final LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        final Intent[] started = new Intent[1];
        // The condition stores the intent it sees, because getNextStartedActivity consumes it and
        // a second call would return null.
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        assertTrue(activity.isFinishing());
        return started[0];
    }

    @Test
    public void onlineStartCachesConfigCleansOnceAndOpensMain() throws Exception {
        server = TestHost.startS3(folder.newFolder());
        Context context = RuntimeEnvironment.getApplication();
        File cache = TestHost.cacheFolder();
        assertTrue(new File(cache, "old.jpg").createNewFile());
        assertTrue(new File(cache, "keep.dat").createNewFile());
        // Stars saved in the old list-of-integers form; after launch, indexes 3 and 7 both appear
        // with 3 as the second value and the old list is empty.
        StarPreferences.saveStars(context, Arrays.asList(3, 7));

        Intent intent = launch();

        assertEquals(MainActivityNew.class.getName(), intent.getComponent().getClassName());
        assertTrue(new File(cache, PropUtil.CONFIG_CACHE_KEY).isFile());
        assertEquals(3, PropUtil.getConfig().getCategoryConfig().getCategories().size());
        assertFalse(new File(cache, "old.jpg").exists());
        assertTrue(new File(cache, "keep.dat").exists());
        StarList stars = StarPreferences.loadStars(context);
        assertNotNull(stars.listContains(3, 3));
        assertNotNull(stars.listContains(7, 3));
        assertTrue(StarPreferences.loadStarsOld(context).isEmpty());
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm after the first start.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // the second start neither clears the cache nor moves stars again
        assertTrue(new File(cache, "new.jpg").createNewFile());
        // An old-format star saved again after migration stays in the old list, and the new list
        // keeps its two entries.
        StarPreferences.saveStars(context, Arrays.asList(5));
        launch();
        assertTrue(new File(cache, "new.jpg").exists());
        assertEquals(Arrays.asList(5), StarPreferences.loadStarsOld(context));
        assertEquals(2, StarPreferences.loadStars(context).getStars().size());
    }

    @Test
    public void offlineStartShowsDialogWhoseExitCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // No active network info makes the activity take its offline path.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();

        // Only the no-connection fragment is added; the progress fragment is never created
        // offline.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("noconn_dlg");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress_dlg"));
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button click's effect run before finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
