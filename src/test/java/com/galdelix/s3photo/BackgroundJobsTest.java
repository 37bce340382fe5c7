/*
 * Exercises the app's background work under Robolectric. The alarm receiver starts the update
 * intent service, which posts a notification only when Wi-Fi is connected. The older update
 * service notifies only when the config gains a category. A boot broadcast sets the alarm unless
 * notifications are switched off. The ad banner appears on the main and viewer screens and is
 * removed again. Tests that need the network start a local S3 server in a fresh temporary folder
 * and stop it after the test.
 */
package com.galdelix.s3photo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.galdelix.s3photo.config.ConfigUpdateAlarmReceiver;
import com.galdelix.s3photo.config.ConfigUpdateIntentService;
import com.galdelix.s3photo.config.ConfigUpdateService;
import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.s3.ImageIterator;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.S3StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * TemporaryFolder gives each test fresh folders and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private S3StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        // Not every test starts a server; the boot test, for one, does not, so null is skipped.
        if (server != null) server.stop();
    }

    /**
     * Reads back everything posted through the shadowed notification manager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void wifiOn() {
        // Marks Wi-Fi as connected. Before this call, the first service run in the alarm test
        // posts nothing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void alarmStartsUpdateThatNotifiesOfNewImagesOnWifi() throws Exception {
        server = TestHost.startS3(folder.newFolder());
        // Caches a config with three categories through PropUtilTest, where Birds carries a
        // newImageStart.
        PropUtilTest.cache("{name:Birds,newImageStart:2},{name:Animals},{name:_oldstarred}", 6, true);
        // The receiver only starts the service; the shadow application records that start, and the
        // next line reads it back.
        new ConfigUpdateAlarmReceiver().onReceive(context, new Intent());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ConfigUpdateIntentService.class.getName(), intent.getComponent().getClassName());

        // Runs the service's work synchronously. Without Wi-Fi it must not notify.
        Robolectric.buildIntentService(ConfigUpdateIntentService.class, intent).create().handleIntent();
        assertTrue(notifications().isEmpty());
        wifiOn();
        Robolectric.buildIntentService(ConfigUpdateIntentService.class, intent).create().handleIntent();
        assertEquals(1, notifications().size());
        // Masks out the auto-cancel bit, so tapping the notification removes it.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notifications().get(0).flags & Notification.FLAG_AUTO_CANCEL);
        // The notification's tap intent must open LoaderActivity.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(LoaderActivity.class.getName(), tap.getComponent().getClassName());
    }

    private void runOldService() throws Exception {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        // idleUntil then waits until the service has stopped itself, so its work is finished
        // before the notifications are checked.
        final ServiceController<ConfigUpdateService> service = Robolectric.buildService(ConfigUpdateService.class).create().startCommand(0, 1);
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
    }

    @Test
    public void oldServiceNotifiesOfNewCategoryNotOfSameConfig() throws Exception {
        server = TestHost.startS3(folder.newFolder());
        wifiOn();
        PropUtilTest.cache("{name:Birds,newImageStart:3},{name:Animals},{name:_oldstarred}", 6, true);
        runOldService();
        // The cache matches what the server serves, so no notification is posted.
        assertTrue(notifications().isEmpty());
        // With Animals dropped from the cache, the server's config now has a category the cache
        // lacks, and one notification follows.
        PropUtilTest.cache("{name:Birds,newImageStart:3},{name:_oldstarred}", 6, true);
        runOldService();
        assertEquals(1, notifications().size());
    }

    @Test
    public void bootSetsAlarmUnlessNotificationsAreOff() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // commit writes synchronously, so the receiver already sees notifications switched off.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifications_enabled", false).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Clearing the preferences falls back to the defaults, under which the boot broadcast sets
        // an alarm.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The scheduled alarm's pending intent must target ConfigUpdateAlarmReceiver.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ConfigUpdateAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
    }

    private void assertBannerShownThenRemoved(ActivityController<? extends Activity> controller) {
        // Right after create, the ad container holds an AdView as its first child.
        ViewGroup ad = (ViewGroup) controller.create().get().findViewById(R.id.adContent);
        assertTrue(ad.getChildAt(0) instanceof AdView);
        // After the looper runs, the failed ad load has emptied the container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void bannerIsAddedOnMainAndViewerAndRemovedWhenItFails() throws Exception {
        server = TestHost.startS3(folder.newFolder());
        PropUtil.initPropUtil(context);
        assertBannerShownThenRemoved(Robolectric.buildActivity(MainActivityNew.class));
        // Prepares the image iterator before the viewer opens index 0 of category 1.
        ImageIterator.init(4, 3);
        Intent viewer = new Intent(context, ImageViewActivity.class).putExtra("s3PhotoIndex", 0).putExtra("categoryId", 1);
        assertBannerShownThenRemoved(Robolectric.buildActivity(ImageViewActivity.class, viewer));
    }
}
