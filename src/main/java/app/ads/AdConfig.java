/*
 * Global static settings that other classes read and write directly; string switches default to
 * "1", and delays are in milliseconds.
 */
package app.ads;

import co.garlara.sdk.ads.AdNativeType;

/**
 * The SDK's settings: defaults here, overwritten from the online parameters.
 */
public class AdConfig {
	// network ids
	public static String admob;
	public static String admobFull;
	public static String nativeAdmobId;
	public static String fb;
	public static String fbFull;
	public static String fbNative;
	public static String fbnsFirst;
	public static String fbnsSecond;
	public static String vungleId;
	public static String unityId;
	public static String adcolonyAppId;
	public static String adcolonyZoneId;
	public static String ngsAdmobId;
	public static String ngsFacebookId;
	public static String ngsFbnId;
	public static String bannerAdmobId;
	public static String bannerFacebookId;
	public static String bannerFbnId;
	/**
	 * Empty arrays rather than null, so code that loops over the ids sees none instead of failing.
	 */
	public static String[] inmobiIds = new String[0];
	public static String[] baiduIds = new String[0];
	public static String[] ampiriIds = new String[0];
	public static String[] appnextIds = new String[0];
	public static String[] avocarrotIds = new String[0];
	public static String[] bannerAdmobIds = new String[0];
	public static String[] ngsAdmobIds = new String[0];

	// switches and placements
	public static String bannerSet = "1";
	public static String ngsSet = "1";
	public static String bannerMode = "1";
	public static String exit = "1";
	public static String launch = "1";
	/**
	 * Empty until a date is set.
	 */
	public static String endDate = "";
	public static String expireDate = "";
	public static String moreUrl;
	public static String[] tags;
	public static boolean stickeez = false;
	public static boolean familyEnabled = false;
	public static boolean familyHidden = true;
	public static boolean rotationGame = false;
	public static boolean debugEnabled = false;
	public static int facebookSize = 0;

	// delays in ms
	public static int adDelay = 0;
	/**
	 * 4 hours, i.e. 4 * 3600 * 1000 = 14,400,000 ms; the long suffix keeps the product in long
	 * arithmetic.
	 */
	public static long pushDelay = 4 * 3600 * 1000L;
	public static long minInterval = 4 * 3600 * 1000L;

	// native ads
	public static AdNativeType nativeType = null;
	public static boolean nativeHidBanner = false;
	public static int withBanner = 0;
	public static int withNgs = 0;

	// loading state
	public static boolean configReady = false;
	/**
	 * Loading flags start false and are set to true elsewhere once each part has loaded.
	 */
	public static boolean moreReady = false;
	public static boolean secondaryReady = false;
}
