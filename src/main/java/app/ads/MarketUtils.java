/*
 * Sends users to the store page of a promoted developer app. checkDevControl and
 * checkDevProControl read config maps, choose a package that is not installed on this device, and
 * store it in static fields. openMarket and openDevProMarket then open that package in the Play
 * Store app when it is installed, or on the web store page otherwise. The check methods must run
 * first; without them the open methods find no package and fall back or return.
 */
package app.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import co.garlara.sdk.p.BaseApplication;

import java.util.Map;

public class MarketUtils {
	/**
	 * Set only by checkDevControl; null means no candidate package was found.
	 */
	private static String devPackage = null;
	private static String devProPackage = null;
	/**
	 * Result of the last random jump roll in checkDevControl.
	 */
	private static boolean devJumpEnabled = false;

	public static void openMarket(final Activity context) {
		// Without a developer app to promote, fall back on the UI thread
		if (!devJumpEnabled || TextUtils.isEmpty(devPackage)) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityHolder.showFallback();
				}
			});
			return;
		}

		try {
			// 适用的市场版
			Intent intent = null;
			// With the Play Store present, the intent targets its launch component explicitly; any
			// exception here, including a missing launch intent, is printed and no click is
			// recorded.
			if (isVendingInstalled(context)) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + devPackage));

				ComponentName cn = context.getPackageManager()
						.getLaunchIntentForPackage("com.android.vending")
						.getComponent();
				intent.setComponent(cn);
				// FLAG_ACTIVITY_NEW_TASK lets the store open as its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ devPackage));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			// A click counts only when startActivity returned without throwing.
			AdStats.recordClick();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Does nothing until checkDevProControl has stored a package.
	 */
	public static void openDevProMarket(Context context) {
		if (TextUtils.isEmpty(devProPackage))
			return;

		try {
			// 适用的市场版
			Intent intent = null;
			if (isVendingInstalled(context)) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + devProPackage));

				ComponentName cn = context.getPackageManager()
						.getLaunchIntentForPackage("com.android.vending")
						.getComponent();
				intent.setComponent(cn);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ devProPackage));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			AdStats.recordClick();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
	
	public static boolean checkDevControl(Context context) {
		// Config keys: exe enables the feature, dev lists candidate packages,
		// jump is the chance out of 1000 to promote the first one not installed
		devPackage = null;
		devJumpEnabled = false;

		Map<String, String> configMap = AdUtils.loadMap(context,
				"dev_ctrl");
		int exe = AdUtils.toInt(configMap.get("exe"));
		// An exe of 0 or less returns false with both statics already cleared.
		if (exe > 0) {
			if (!TextUtils.isEmpty(configMap.get("dev"))) {
				String[] pis = configMap.get("dev").split(",");
				// getPackageInfo throws for a package that is not installed, so the first such
				// package wins; for "a,b,c" with a installed and b not, devPackage becomes b.
				for (String p : pis) {
					try {
						context.getPackageManager().getPackageInfo(
								p, 0);
						continue;
					} catch (Exception e) {
						devPackage = p;
						break;
					}
				}
			}
			int rand = RandomUtils.randomInt(999) + 1;
			int jmp = AdUtils.toInt(configMap.get("jump"));
			// For example, jump 300 enables the jump for rolls of 300 or less, and jump 0 or a
			// missing value never enables it for positive rolls.
			devJumpEnabled = jmp >= rand;
			
			if(devJumpEnabled){
				// With the jump enabled, the result depends only on whether an uninstalled package
				// was found.
				return !TextUtils.isEmpty(devPackage);
			}
			
			// fallback to our ads
			return BaseApplication.getInstance().hasPrimaryAds();
		}
		return false;
	}

	public static boolean checkDevProControl(Context context) {
		devProPackage = null;
		boolean result = false;
		Map<String, String> configMap = AdUtils.loadMap(context,
				"dev_pro_ctrl");
		// exe accepts "true", "on" or a positive number, so "2" enables and "0" or "off" does not;
		// dev_pro must also be non-empty.
		if (configMap.size() > 0) {
			String value = null;
			if (!TextUtils.isEmpty(value = configMap.get("exe"))
					&& !TextUtils.isEmpty(configMap.get("dev_pro"))) {

				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on")
						|| (AdUtils.isNumeric(value) && Integer.parseInt(value) > 0)) {
					devProPackage = configMap.get("dev_pro");
					try {
						// An installed package clears devProPackage and leaves result false; the
						// not-found exception marks it as promotable.
						context.getPackageManager().getPackageInfo(
								devProPackage, 0);
						devProPackage = null;
					} catch (Exception e) {
						if (!TextUtils.isEmpty(devProPackage))
							result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Reports whether the Play Store package exists; any lookup exception is printed and gives
	 * false.
	 */
	static boolean isVendingInstalled(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.android.vending", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}
}
