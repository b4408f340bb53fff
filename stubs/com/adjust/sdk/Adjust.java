package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the install-attribution SDK, whose service is not part of this project: starting it
 * is only logged.
 */
public class Adjust {
	public static void onCreate(Context context) {
		Log.d("Adjust", "attribution started for " + context.getPackageName());
	}
}
