/*
 * Holds screen figures as statics that init fills from an activity; until then, density is 1 and
 * both sizes are 0.
 */
package co.garlara.sdk.ads;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen figures read from the activity's display, used to size every ad view.
 */
public class AdSize {
	public enum AdBannerSize {
		ADSIZE_UNIT_320, ADSIZE_UNIT_468, ADSIZE_UNIT_728
	}

	private static float density = 1.0f;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	// smallest width of 600 dp and up
	public static boolean isLarge = false;

	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Smallest side in dp: 1080×1920 px at density 3 is 360 dp, so not large; 1200×1920 at
		// density 2 is 600 dp, so large.
		isLarge = Math.min(screenWidth, screenHeight) / density >= 600;
	}

	public static float getDensity() {
		return density;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static boolean isLandscape() {
		return screenWidth > screenHeight;
	}

	public static boolean isPhone() {
		return !isLarge;
	}

	public static AdBannerSize getBannerSize() {
		// Chooses by width in dp: 1536 px at density 2 is 768 dp, giving 728; before init the
		// width is 0, giving 320.
		float widthDp = screenWidth / density;
		if (widthDp >= 728) {
			return AdBannerSize.ADSIZE_UNIT_728;
		} else if (widthDp >= 468) {
			return AdBannerSize.ADSIZE_UNIT_468;
		}
		return AdBannerSize.ADSIZE_UNIT_320;
	}
}
