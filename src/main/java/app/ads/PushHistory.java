/*
 * Keeps the record of earlier pushes in a Properties file named "slen" in the game config
 * directory, with keys as timestamps and values as the pushed entries. readEntries returns the
 * values, records the newest numeric key as lastTimestamp, and clears everything when that newest
 * entry is more than 10 days old. It then writes the file back. The constructor reads once, and
 * callers may call readEntries again to refresh both the list and lastTimestamp.
 */
package app.ads;

import android.content.Context;

import co.garlara.sdk.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class PushHistory {
	private List<String> entries = new ArrayList<String>();

    public PushHistory(Context context) {
        this.entries = readEntries(context);
    }

    /**
     * Field initializers run before the constructor body even though this one is declared below
     * it, so the value set by readEntries is kept.
     */
    private long lastTimestamp = 0l;

    public long getLastTimestamp() {
        return lastTimestamp;
    }

	public List<String> readEntries(Context context) {

		List<String> result = new ArrayList<String>();

		File gamePreferenceFile = new File(MyApplication.gameConfigDir
				+ File.separator + "slen");

		try {
			if (gamePreferenceFile.exists()) {
				InputStream preferenceStream = new FileInputStream(
						gamePreferenceFile);
				Properties props = new Properties();
				props.load(preferenceStream);
				preferenceStream.close();

				Set<Object> keys = props.keySet();
				// Non-numeric keys are skipped for the timestamp, but their values are still
				// returned.
				lastTimestamp = 0;
				if (keys != null) {
					for (Object key : keys) {
						try {
							long ts = Long.parseLong(key.toString());
							if (lastTimestamp < ts)
								lastTimestamp = ts;
						} catch (Exception e) {
						}
						result.add(props.getProperty(key.toString()));
					}
				}
				// Entries older than 10 days are dropped
				if (System.currentTimeMillis() - lastTimestamp > 1000 * 60 * 60
						* 24 * 10) {
					props.clear();
					result.clear();
				}
				// The file is rewritten on every read, whether or not anything was cleared.
				OutputStream writerStream = new FileOutputStream(
						gamePreferenceFile);
				props.save(writerStream, "");
				writerStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
