/*
 * Builds a share text from level, score and free text, then opens the system chooser for
 * ACTION_SEND.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares the game's progress through the apps that take text.
 */
public class ShareHelper {
	public static void share(Activity activity, String levelName) {
		share(activity, levelName, null, null);
	}

	public static void share(Activity activity, String score, String text) {
		share(activity, null, score, text);
	}

	/**
	 * Empty parts are skipped: level "3", score "1200" and text "Hi" give "Level 3. Score 1200.
	 * Hi"; without text, the trailing space is trimmed.
	 */
	public static void share(Activity activity, String levelName, String score, String text) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(levelName)) {
			sb.append("Level ").append(levelName).append(". ");
		}
		if (!TextUtils.isEmpty(score)) {
			sb.append("Score ").append(score).append(". ");
		}
		if (!TextUtils.isEmpty(text)) {
			sb.append(text);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString().trim());
		activity.startActivity(Intent.createChooser(intent, "Share"));
	}
}
