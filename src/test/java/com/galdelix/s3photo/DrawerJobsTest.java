/*
 * Checks the jobs behind the main screen's drawer: position 0 shares a text with the store link,
 * position 1 picks and uploads a picture, and position 2 opens settings. The settings screen shows
 * the cache size, clears the cache, and toggles notifications together with the boot receiver and
 * alarm. Further tests cover how the market name picks the app link and how byte counts are
 * formatted. Each drawer test starts a local S3 server in a fresh folder and stops it afterwards.
 */
package com.galdelix.s3photo;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ListView;

import com.galdelix.s3photo.config.BootReceiver;
import com.galdelix.s3photo.prop.PropUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import stubs.S3StandInServer;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static com.galdelix.s3photo.tools.GeneralTool.humanReadableByteCount;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private S3StandInServer server;
    private File root;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Serves the bucket from a new temporary folder, sets up PropUtil against it, and builds the
     * activity through all of its start-up lifecycle steps.
     */
    private MainActivityNew startMain() throws Exception {
        server = TestHost.startS3(root = folder.newFolder());
        PropUtil.initPropUtil(app);
        // no pictures, so no downloads write into the cache folder the settings test measures
        assertTrue(new File(root, "s3photo-bucket/app").renameTo(new File(root, "gone")));
        return Robolectric.buildActivity(MainActivityNew.class).setup().get();
    }

    private static void click(ListView list, int pos) {
        // Passes the adapter's own row view, so the drawer listener runs just as it would on a
        // real tap.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    private static Intent drawer(MainActivityNew main, int pos) {
        click((ListView) main.findViewById(R.id.drawer_list_view), pos);
        // The shadow records the last activity the tap tried to start; its intent is returned
        // here.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void upload(MainActivityNew main, Uri uri, int toasts) throws Exception {
        // Feeds the picker's result back to the activity as if a picture had been chosen.
        shadowOf(main).receiveResult(drawer(main, 1), Activity.RESULT_OK, new Intent().setData(uri));
        // The upload runs on an AsyncTask, so the test polls until the expected toast count is
        // reached.
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() == toasts);
    }

    @Test
    public void shareSendsAppNameAndGoogleLink() throws Exception {
        Intent send = drawer(startMain(), 0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Check out S3 Photo: https://play.google.com/store/apps/details?id=com.galdelix.s3photo",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void uploadPutsPickedPictureIntoBucketAndToasts() throws Exception {
        MainActivityNew main = startMain();
        Intent pick = drawer(main, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick with no data must neither upload nor toast; the first upload below
        // still expects exactly one toast.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        byte[] bytes = {1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Makes openInputStream on this Uri return the five bytes.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        upload(main, uri, 1);
        // The server keeps each PUT body as a file under the bucket's upload folder.
        File[] stored = new File(root, "s3photo-bucket/upload").listFiles();
        assertEquals(1, stored.length);
        assertArrayEquals(bytes, Files.readAllBytes(stored[0].toPath()));
        assertEquals("Picture uploaded", ShadowToast.getTextOfLatestToast());

        // With the server gone, the next PUT fails and the failure toast appears. Setting the
        // field to null also stops the teardown from stopping it again.
        server.stop();
        server = null;
        upload(main, uri, 2);
        assertEquals("Picture not uploaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowsAndClearsCacheAndSwitchesAlarm() throws Exception {
        Intent intent = drawer(startMain(), 2);
        assertEquals(SettingsActivityV11.class.getName(), intent.getComponent().getClassName());
        File cache = TestHost.cacheFolder();
        // Empties the cache so only the 1500-byte file counts. In decimal units that is "1.5 kB".
        for (File file : cache.listFiles()) file.delete();
        Files.write(new File(cache, "a.jpg").toPath(), new byte[1500]);
        SettingsActivityV11 settings = Robolectric.buildActivity(SettingsActivityV11.class, intent).setup().get();
        assertEquals("1.5 kB", settings.findPreference("cache_usage").getSummary().toString());

        ListView list = settings.getListView();
        // Row 2 clears the cache, and the summary drops to "0 B".
        click(list, 2);
        assertEquals(0, cache.listFiles().length);
        assertEquals("0 B", settings.findPreference("cache_usage").getSummary().toString());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        // Row 0 toggles notifications. Starting from on, each click flips the state: off removes
        // the alarm and disables the boot receiver, and on schedules one alarm and enables the
        // receiver.
        for (boolean on : new boolean[] {false, true, false}) {
            click(list, 0);
            assertEquals(on ? 1 : 0, alarms.getScheduledAlarms().size());
            assertEquals(on ? COMPONENT_ENABLED_STATE_ENABLED : COMPONENT_ENABLED_STATE_DISABLED,
                    app.getPackageManager().getComponentEnabledSetting(boot));
        }
    }

    /** Sets up the market links as initPropUtil does with marketName read as the given name. */
    private String link(final String market) {
        final Resources res = app.getResources();
        // Wraps the app so that only the marketName string is replaced, which lets initPropUtil
        // choose its links for the given name.
        PropUtil.initPropUtil(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.marketName ? market : super.getString(id);
                    }
                };
            }
        });
        return PropUtil.getAppLinkInMarket(app);
    }

    @Test
    public void marketNameChoosesLinkAndUnknownKeepsTheLast() {
        assertEquals(app.getString(R.string.app_link_amazon), link("amazon"));
        assertEquals(app.getString(R.string.app_link_slideme), link("SlideMe"));
        // An unknown name after "SlideMe" yields that same link. The lookup matches "SlideMe" with
        // its exact capitals.
        assertEquals(app.getString(R.string.app_link_slideme), link("other"));
        assertEquals(app.getString(R.string.app_link), link("google"));
    }

    @Test
    public void byteCountsChooseUnitAndPrefix() {
        // Decimal units step at 1000 and binary units at 1024, so 999 and 1023 stay in bytes while
        // 1536/1024 gives 1.5 KiB. Long.MAX_VALUE is about 9.22e18 (9.2 EB) and just under 2^63,
        // which is 8 * 2^60 (8.0 EiB).
        assertEquals("999 B", humanReadableByteCount(999, true));
        assertEquals("1.0 kB", humanReadableByteCount(1000, true));
        assertEquals("1023 B", humanReadableByteCount(1023, false));
        assertEquals("1.5 KiB", humanReadableByteCount(1536, false));
        assertEquals("1.0 MB", humanReadableByteCount(1000000, true));
        assertEquals("9.2 EB", humanReadableByteCount(Long.MAX_VALUE, true));
        assertEquals("8.0 EiB", humanReadableByteCount(Long.MAX_VALUE, false));
    }
}
