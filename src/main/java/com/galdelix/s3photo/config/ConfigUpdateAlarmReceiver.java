/*
 * Schedules and cancels a repeating wall-clock alarm whose broadcast comes back to this receiver.
 * Each broadcast only starts the config update action of ConfigUpdateIntentService.
 * checkAndSetReccuringAlarm sets the alarm only when "notifications_enabled" is on, and treats a
 * missing value as on.
 */
package com.galdelix.s3photo.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

/**
 * {@link BroadcastReceiver} for the recurring config update alarm.
 *
 */
public class ConfigUpdateAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = ConfigUpdateAlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Recurring alarm; requesting config update service.");
		ConfigUpdateIntentService.startActionUpdate(context);
	}

	public static void checkAndSetReccuringAlarm(Context context) {
		// The default here is true, so the alarm is set when the preference has never been stored.
		boolean notificationsEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_enabled", true);

		if (notificationsEnabled) {
			setRecurringAlarm(context);
		}
	}

	public static void setRecurringAlarm(Context context) {
		Log.d(TAG, "Setting config update alarm");

		// Example: called on Monday at 15:00, this gives Wednesday at 11:45 as the first trigger
		// time.
		Calendar updateTime = Calendar.getInstance();
		updateTime.add(Calendar.DAY_OF_MONTH, 2);
		updateTime.set(Calendar.HOUR_OF_DAY, 11);
		updateTime.set(Calendar.MINUTE, 45);

		Intent downloader = new Intent(context, ConfigUpdateAlarmReceiver.class);
		// Request code 0 plus an explicit intent for this receiver identify the alarm;
		// FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating this one.
		PendingIntent recurringDownload = PendingIntent.getBroadcast(context, 0, downloader, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, and inexact repeating lets the system shift delivery
		// around the two-day interval.
		alarms.setInexactRepeating(AlarmManager.RTC, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 2, recurringDownload);
	}

	public static void cancelReccuringAlarm(Context context) {
		Log.d(TAG, "Canceling config update alarm");

		Intent downloader = new Intent(context, ConfigUpdateAlarmReceiver.class);
		// Builds the same request code and intent as setRecurringAlarm, which is how
		// AlarmManager.cancel matches the scheduled alarm.
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, downloader, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(updatePendingIntent);
	}
}
