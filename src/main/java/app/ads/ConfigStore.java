/*
 * Wraps the private garlara_sdk preferences file, and every setter commits synchronously. The
 * constructor writes the first-start time once, and getLastShowTime falls back to it.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The SDK's own saved state, kept in SharedPreferences.
 */
public class ConfigStore {
	private final SharedPreferences prefs;

	public ConfigStore(Context context) {
		prefs = context.getSharedPreferences("garlara_sdk", Context.MODE_PRIVATE);
		// The contains check keeps the first value across later starts.
		if (!prefs.contains("first_start")) {
			prefs.edit().putLong("first_start", System.currentTimeMillis()).commit();
		}
	}

	public String getVersion() {
		// "0.0" until setVersion is called.
		return prefs.getString("version", "0.0");
	}

	public void setVersion(String version) {
		prefs.edit().putString("version", version).commit();
	}

	public String getFileList() {
		return prefs.getString("files", null);
	}

	public void setFileList(String files) {
		prefs.edit().putString("files", files).commit();
	}

	public long getSilenceStart() {
		// -1 means startSilence has never been called.
		return prefs.getLong("silence_start", -1L);
	}

	public void startSilence() {
		prefs.edit().putLong("silence_start", System.currentTimeMillis()).commit();
	}

	/**
	 * Before any push is shown this is the first-start time.
	 */
	public long getLastShowTime() {
		return prefs.getLong("last_show", getFirstStartTime());
	}

	public void setLastShowTime(long time) {
		prefs.edit().putLong("last_show", time).commit();
	}

	public void setLastShowDate(String date) {
		prefs.edit().putString("last_show_date", date).commit();
	}

	public int getSdkVersion() {
		// Reads the device API level, not the preferences.
		return Build.VERSION.SDK_INT;
	}

	public long getFirstStartTime() {
		return prefs.getLong("first_start", 0L);
	}
}
