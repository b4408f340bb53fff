package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import co.garlara.sdk.SDK;

import java.util.Locale;

/**
 * The game's activity. The game engine and its native side are not part of this project: the
 * activity hands its lifecycle to the SDK and runs the in-app purchase bridge, and what would go
 * to the native side is logged.
 */
public class AppActivity extends Activity {
	static final String TAG = "AppActivity";
	public static GooglePlayIntegration googlePlay;
	/**
	 * Stays -1 until a verification arrives.
	 */
	public static int lastVerificationStatus = -1;
	public static String lastVerificationSku;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDK.onCreate(this);
		googlePlay = new GooglePlayIntegration();
		googlePlay.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDK.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDK.onPause(this);
	}

	@Override
	protected void onDestroy() {
		SDK.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The activity handles back only when SDK.onBackPressed returns false.
		if (!SDK.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * The price the SKU's last segment gives in cents: "...099" is "0.99".
	 */
	public static String getSukMoney(String sku) {
		// Parses everything after the last dot, or the whole SKU when there is no dot. A
		// non-numeric tail throws NumberFormatException. "x.1999" gives "19.99" and "x.5" gives
		// "0.05".
		int cents = Integer.parseInt(sku.substring(sku.lastIndexOf('.') + 1));
		return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
	}

	/**
	 * Keeps only the latest status and SKU. sig is neither logged nor kept.
	 */
	public static void send_verification_java(int status, String data, String sig, String sku) {
		Log.d(TAG, "verification " + status + " " + sku + " " + data);
		lastVerificationStatus = status;
		lastVerificationSku = sku;
	}

	public static void send_ComsumeTJ_java(String event, String sku) {
		Log.d(TAG, "consume " + event + " " + sku);
	}

	public static void showPaymentSurvery() {
		Log.d(TAG, "payment survey");
	}
}
