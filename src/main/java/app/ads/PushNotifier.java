/*
 * Posts a notification for the message PushManager picks, then logs its id with a timestamp in the
 * slen properties file under the game config dir. With no message it only logs and returns.
 */
package app.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import co.garlara.sdk.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Shows the operator push of the online parameters and records it in the history PushHistory
 * reads.
 */
public class PushNotifier {
	private final Context context;

	public PushNotifier(Context context) {
		this.context = context;
	}

	public void show() {
		PushMessage message = new PushManager(context).pickPushMessage();
		if (message == null) {
			AdLogger.log("no push message", "push");
			return;
		}
		Intent intent;
		// An empty action opens this app's launcher activity; any other action is viewed as a URI.
		if (TextUtils.isEmpty(message.action)) {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.action));
		}
		// Needed to start an activity from a context that may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.star_on)
				.setContentTitle(message.title)
				.setContentText(message.message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
		// Only an icon already in the cache is used; none is downloaded here.
		Bitmap icon = message.icon == null ? null : AdUtils.loadBitmap(AdUtils.cacheName(message.icon));
		if (icon != null) {
			builder.setLargeIcon(icon);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A later message with the same numeric id replaces this notification.
		nm.notify(AdUtils.toInt(message.id), builder.build());
		record(message.id);
	}

	private void record(String id) {
		File f = new File(MyApplication.gameConfigDir, "slen");
		Properties props = new Properties();
		try {
			if (f.exists()) {
				InputStream in = new FileInputStream(f);
				props.load(in);
				in.close();
			}
			// Keys are millisecond timestamps, so two records in the same millisecond keep only
			// the later id; the whole file is rewritten each time.
			props.setProperty(String.valueOf(System.currentTimeMillis()), id);
			OutputStream os = new FileOutputStream(f);
			props.store(os, "");
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
