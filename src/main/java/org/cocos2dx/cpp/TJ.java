package org.cocos2dx.cpp;

import android.util.Log;

/**
 * Payment statistics: each stage of a purchase with its amount.
 */
public class TJ {
	static final String TAG = "TJ";

	/**
	 * money is boxed, so a null amount logs as "null".
	 */
	public static void paySDKRequest(Double money) {
		Log.d(TAG, "pay request " + money);
	}

	public static void paySDKCancel(Double money) {
		Log.d(TAG, "pay cancel " + money);
	}

	public static void paySDKFailed(Double money) {
		Log.d(TAG, "pay failed " + money);
	}

	public static void paySDKSuccess(Double money) {
		Log.d(TAG, "pay success " + money);
	}
}
