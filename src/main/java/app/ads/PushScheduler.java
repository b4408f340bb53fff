/*
 * Sets one RTC wakeup alarm, 30 minutes out, that broadcasts to MyReceiver.
 */
package app.ads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import co.garlara.sdk.MyReceiver;

/**
 * Wakes MyReceiver once, after a fixed interval.
 */
public class PushScheduler {
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms.
	 */
	public static final long INTERVAL = 30 * 60 * 1000L;

	public static void schedule(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyReceiver.class);
		// The same intent and request code yield the same PendingIntent, so each call replaces the
		// pending alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, pi);
		AdLogger.log("next push check in " + INTERVAL + " ms", "push");
	}
}
