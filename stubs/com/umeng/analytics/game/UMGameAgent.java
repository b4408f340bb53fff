package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the game analytics and online-parameter SDK, whose service is not part of this
 * project. The online parameters are the properties file that the system property "umeng.params"
 * names, read as the SDK's saved copy on every lookup; updateOnlineConfig hands them to the
 * listener as fresh data. The analytics start, sessions and events are logged under the tag
 * "UMGameAgent".
 */
public class UMGameAgent {
	public static final String PARAMS_SETTING = "umeng.params";
	private static final String TAG = "UMGameAgent";
	private static UmengOnlineConfigureListener listener;

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
		listener = l;
	}

	/**
	 * Answers synchronously on the caller's thread. The real SDK fetches the parameters over the
	 * network and calls back later.
	 */
	public static void updateOnlineConfig(Context context) {
		Properties props = load();
		Map<String, String> params = new HashMap<String, String>();
		for (String key : props.stringPropertyNames()) {
			params.put(key, props.getProperty(key));
		}
		Log.d(TAG, "online parameters: " + params.size());
		if (listener != null) {
			listener.onDataReceived(new JSONObject(params));
		}
	}

	public static String getConfigParams(Context context, String key) {
		return load().getProperty(key, "");
	}

	private static Properties load() {
		Properties props = new Properties();
		String path = System.getProperty(PARAMS_SETTING);
		if (path != null) {
			try {
				InputStream in = new FileInputStream(path);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.w(TAG, "no online parameters at " + path);
			}
		}
		return props;
	}

	private static void event(String event) {
		Log.d(TAG, event);
	}

	public static void init(Context context) {
		event("init");
	}

	public static void onResume(Context context) {
		event("onResume");
	}

	public static void onPause(Context context) {
		event("onPause");
	}

	public static void startLevel(String level) {
		event("startLevel " + level);
	}

	public static void finishLevel(String level) {
		event("finishLevel " + level);
	}

	public static void failLevel(String level) {
		event("failLevel " + level);
	}

	public static void pay(double cash, double coin, int source) {
		event("pay " + cash + " " + coin + " " + source);
	}

	public static void pay(double cash, String item, int amount, double price, int source) {
		event("pay " + cash + " " + item + " " + amount + " " + price + " " + source);
	}

	public static void buy(String item, int amount, double price) {
		event("buy " + item + " " + amount + " " + price);
	}

	public static void use(String item, int amount, double price) {
		event("use " + item + " " + amount + " " + price);
	}

	public static void bonus(double coin, int trigger) {
		event("bonus " + coin + " " + trigger);
	}

	public static void setTraceSleepTime(boolean enable) {
		event("setTraceSleepTime " + enable);
	}
}
