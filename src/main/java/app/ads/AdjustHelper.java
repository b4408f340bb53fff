package app.ads;

import co.garlara.sdk.p.BaseApplication;

import com.adjust.sdk.Adjust;

/**
 * Starts install attribution when its SDK is present.
 */
public class AdjustHelper {
	public static void init(BaseApplication app) {
		// Hands the application to Adjust when the application is created.
		Adjust.onCreate(app);
	}
}
