/*
 * Static helpers for sharing, notifications, byte formatting, screen and wallpaper sizes, and
 * toasts. The two notification methods post under one fixed id and open the loader activity when
 * tapped. The size helpers read the display with Display.getSize on API 13 and later, and with
 * getWidth and getHeight before that.
 */
package com.galdelix.s3photo.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;
import android.view.Display;
import android.widget.Toast;

import com.galdelix.s3photo.LoaderActivity;
import com.galdelix.s3photo.R;
import com.galdelix.s3photo.prop.PropUtil;

public abstract class GeneralTool {
    /**
     * Both notification methods use this id, so a later notification replaces the earlier one
     * rather than adding another.
     */
    private final static int CONFIG_NOTIFICATION = 12;

    /**
     * Fills the share_app template with the app name and the market link, then offers it as plain
     * text through ACTION_SEND.
     */
    public static void shareApp(Context context) {
        String appName = context.getString(R.string.app_name);
        String appLink = PropUtil.getAppLinkInMarket(context);
        String shareText = context.getString(R.string.share_app, appName, appLink);
        Intent imageMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
        imageMessageIntent.setType("text/plain");
        imageMessageIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        context.startActivity(imageMessageIntent);
        // The page view is tracked after the chooser starts, through a fresh analytics session.
        GATool.trackPageView("/shareApp",context);
    }

    public static void createConfigUpdateNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context,LoaderActivity.class);

        // Request code 0 and no flags; tapping the notification opens LoaderActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // Auto-cancel removes the notification once it is tapped, and only the default lights are
        // used, with no sound or vibration.
        manager.notify(CONFIG_NOTIFICATION,
                new NotificationCompat.Builder(context).setSmallIcon(getNotificationIcon()).setTicker(context.getText(R.string.notification_text))
                        .setContentTitle(context.getText(R.string.app_name))
                        .setContentText(context.getText(R.string.notification_text))
                        .setDefaults(Notification.DEFAULT_LIGHTS).setAutoCancel(true).setContentIntent(contentIntent).build());
    }

    /**
     * Posts under the same id as the config notification, with fixed body text.
     */
    @Deprecated
    public static void createTestNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context,LoaderActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        manager.notify(CONFIG_NOTIFICATION,
                new NotificationCompat.Builder(context).setSmallIcon(getNotificationIcon()).setTicker(context.getText(R.string.notification_text))
                        .setContentTitle(context.getText(R.string.app_name))
                        .setContentText("NO UPDATES! JUST TESTING!")
                        .setDefaults(Notification.DEFAULT_LIGHTS).setAutoCancel(true).setContentIntent(contentIntent).build());
    }

    private static int getNotificationIcon() {
        // On Lollipop and later the star drawable is the small icon; older versions use the
        // launcher icon.
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.ic_menu_star : R.drawable.ic_launcher;
    }

    /**
     * Very simple utility to format a byte count.
     *
     * @param bytes bytes number.
     * @param si    use SI units (1000) instead of binary units (1024).
     * @return String representing the human readable byte count.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        // Values below the unit, including negative ones, take the "B" branch, so -5 gives "-5 B".
        int unit = si ? 1000 : 1024;
        String s;
        if (bytes < unit) {
            s = bytes + " B";
        } else {
            // The exponent picks the prefix: for 1536 with binary units, log(1536)/log(1024) is
            // about 1.06, which truncates to 1, giving "Ki" and "1.5 KiB"; with SI units it gives
            // "1.5 kB".
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            // Even Long.MAX_VALUE only reaches an exponent of 6, so the lookup stays inside the
            // six prefix letters.
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            // String.format uses the default locale, so the decimal separator can be a comma.
            s = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        return s;
    }

    /**
     * Returns a pair of (width, height), in that order.
     */
    @SuppressLint("NewApi")
    public static final Pair<Integer, Integer> getWallpaperSize(Activity activity) {
        WallpaperManager wpm = WallpaperManager.getInstance(activity.getApplicationContext());
        int height = wpm.getDesiredMinimumHeight();
        int width = wpm.getDesiredMinimumWidth();
        int screenWidth = 0;
        int screenHeight = 0;

        // fall back to the screen size when no desired wallpaper size is reported
        if (height <= 0 || width <= 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
        }

        // Each side is replaced on its own: if the desired height is 0 on a 1080x1920 screen, the
        // height becomes 1920 while a positive desired width is kept.
        if (height <= 0) {
            height = screenHeight;
        }
        if (width <= 0) {
            width = screenWidth;
        }
        return new Pair<Integer, Integer>(width, height);
    }

    /**
     * Returns the shorter side of the default display, for example 1080 for 1080x1920, in either
     * orientation.
     */
    @SuppressLint("NewApi")
    public static final int getSmallestScreenSize(Activity activity) {
        int screenWidth = 0;
        int screenHeight = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        return Math.min(screenWidth, screenHeight);
    }

    /**
     * Shows msg1 when cond is true and msg2 otherwise, always as a long toast.
     */
    public static final void toastMessage(Context context, boolean cond, String msg1, String msg2) {
        Toast.makeText(context, cond ? msg1 : msg2, Toast.LENGTH_LONG).show();
    }
}
