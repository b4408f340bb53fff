package app.ads;

import android.util.Log;

/**
 * The SDK's log: every message goes to android.util.Log under its tag.
 */
public class AdLogger {
	public static void log(String msg, String tag) {
		Log.d(tag, msg);
	}

	/**
	 * Only sets the flag; log writes whatever its value.
	 */
	public static void enableDebug() {
		AdConfig.debugEnabled = true;
	}
}
