/*
 * Re-arms the recurring config update alarm after the device boots, and lets other code turn this
 * receiver on or off in the package manager. While it is off, boot broadcasts do not reach it, so
 * no alarm is set after a restart.
 */
package com.galdelix.s3photo.config;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * {@link BroadcastReceiver} that sets the recurring config update alarm again after boot.
 *
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the boot-completed action sets the alarm; any other action is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			ConfigUpdateAlarmReceiver.checkAndSetReccuringAlarm(context);
		}
	}

	public static void enableBootReceiver(Context context) {
		setEnabledState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public static void disableBootReceiver(Context context) {
		setEnabledState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private static void setEnabledState(Context context, int state) {
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		// DONT_KILL_APP keeps the running app process alive while the component state changes.
		context.getPackageManager().setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
	}
}
