/*
 * Gives a game static entry points into the ad, share and analytics layers, delegating nearly all
 * the work to ActivityHolder, AdManager, ShareHelper and UMGameAgent. Calls that touch views are
 * posted with runOnUiThread, so they run after the call returns. showBannerWithType, nativeAdShow
 * and nativeAdHide post through ActivityHolder.currentActivity instead of a passed activity, so
 * that field must be set before they are used. Many calls wrap the delegate in a try/catch, so a
 * failure is printed, or silently dropped in the two reset methods, rather than reaching the game.
 * Most entry points log their name to AdLogger first; the level, pay, buy, use and bonus calls do
 * not.
 */
package co.garlara.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.garlara.sdk.ads.AdBannerType;
import co.garlara.sdk.ads.AdNativeType;
import co.garlara.sdk.ads.AdSize;
import co.garlara.sdk.ads.canvas.listener.OnExitListener;

import com.umeng.analytics.game.UMGameAgent;

import app.ads.ActivityHolder;
import app.ads.AdConfig;
import app.ads.AdLogger;
import app.ads.AdManager;
import app.ads.MoreGamesDialog;
import app.ads.NativeAdManager;
import app.ads.ShareHelper;

public class SDK {
	/**
	 * The lifecycle forwarders each print and absorb any exception from ActivityHolder, so a
	 * failing hook never breaks the host activity's own callback.
	 */
	public static void onResume(final Activity activity) {
		AdLogger.log("onResume", "SDK");
		try {
			ActivityHolder.resume(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onPause(final Activity activity) {
		AdLogger.log("onPause", "SDK");
		try {
			ActivityHolder.pause(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onDestroy(final Activity activity) {
		AdLogger.log("onDestroy", "SDK");
		try {
			ActivityHolder.destroy(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onCreate(final Activity activity) {
		AdLogger.log("onCreate", "SDK");
		try {
			ActivityHolder.initActivity(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns ActivityHolder's answer, or false if handleBackPressed throws.
	 */
	public static boolean onBackPressed() {
		AdLogger.log("onBackPressed", "SDK");
		try {
			return ActivityHolder.handleBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs on the calling thread with no catch, so exceptions reach the caller, unlike the posted
	 * banner calls.
	 */
	public static void showStickeeZ(final Activity activity) {
		AdLogger.log("showStickeeZ", "SDK");
		ActivityHolder.showStickeeZ(activity);
	}

	public static void useUmengGame(boolean yes) {
		AdLogger.log("useUmengGame", "SDK");
		ActivityHolder.umengEnabled = yes;
	}

	public static void setRewardListener(Reward listener) {
		AdLogger.log("setRewardListener", "SDK");
		AdManager.rewardListener = listener;
	}

	/**
	 * Can only switch rotation on; nothing here sets rotateBanner back to false.
	 */
	public static void setRotateBanner() {
		AdLogger.log("setRotateBanner", "SDK");
		ActivityHolder.rotateBanner = true;
	}

	/**
	 * The params are applied later on the UI thread, not during this call.
	 */
	public static void setBannerPosition(final Activity activity, final RelativeLayout.LayoutParams params) {
		AdLogger.log("setBannerPosition", "SDK");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.setBannerPosition(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void showBanner(final Activity activity) {
		AdLogger.log("showBanner", "SDK");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.showBanner();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void hideBanner(final Activity activity) {
		AdLogger.log("hideBanner", "SDK");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.hideBanner();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns false when the delegate throws, whereas getDevAdSwitch and getProAdSwitch call
	 * through without a catch.
	 */
	public static boolean getBannerSwitch() {
		AdLogger.log("getBannerSwitch", "SDK");
		boolean result = false;
		try {
			result = ActivityHolder.isBannerSwitchOn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean getDevAdSwitch() {
		AdLogger.log("getDevAdSwitch", "SDK");
		return ActivityHolder.isDevAdSwitchOn();
	}

	public static boolean getProAdSwitch() {
		AdLogger.log("getProAdSwitch", "SDK");
		return ActivityHolder.isProAdSwitchOn();
	}

	public static void devAdClick() {
		AdLogger.log("devAdClick", "SDK");
		ActivityHolder.devAdClick();
	}

	public static void proAdClick() {
		AdLogger.log("proAdClick", "SDK");
		ActivityHolder.proAdClick();
	}

	/**
	 * Uses x=20, y=105, the same as calling the three-argument overload with those values.
	 */
	public static void addOptIcon(final Activity activity) {
		AdLogger.log("addOptIcon", "SDK");
		try {
			ActivityHolder.addOptIcon(activity, 20, 105);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setRotationGame(boolean rotation) {
		AdLogger.log("setRotationGame:" + rotation, "SDK");
		AdConfig.rotationGame = rotation;
	}

	public static void setResourcePackageName(String packageName) {
		AdLogger.log("setResourcePackageName", "SDK");
		ActivityHolder.setResourcePackageName(packageName);
	}

	public static void setSmallBanner(boolean visible) {
		AdLogger.log("setSmallBanner:" + visible, "SDK");
		ActivityHolder.setSmallBanner(visible);
	}

	public static void addOptIcon(final Activity activity, int x, int y) {
		AdLogger.log("addOptIcon", "SDK");
		try {
			ActivityHolder.addOptIcon(activity, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void hiddenOptIcon() {
		AdLogger.log("hiddenOptIcon", "SDK");
		try {
			ActivityHolder.hideOptIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showOptIcon(final Activity activity) {
		AdLogger.log("showOptIcon", "SDK");
		try {
			ActivityHolder.showOptIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isShowOptIcon(final Activity activity) {
		AdLogger.log("isShowOptIcon", "SDK");
		boolean result = false;
		try {
			result = ActivityHolder.isShowOptIcon(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void exitExtra() {
		AdLogger.log("exitExtra", "SDK");
		try {
			ActivityHolder.exitExtra();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener is handed to showExit on the UI thread, so this returns before any exit choice
	 * is made.
	 */
	public static void exit(final Activity activity, final OnExitListener listener) {
		AdLogger.log("exit", "SDK");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.showExit(activity, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static boolean getNativeWithBanner() {
		AdLogger.log("getNativeWithBanner", "SDK");
		return ActivityHolder.isNativeWithBanner();
	}

	public static void setNativeBgColor(int bgColor) {
		AdLogger.log("setNativeBgColor:" + bgColor, "SDK");
		ActivityHolder.setBgColor(bgColor);
	}

	public static boolean getNativeWithNgs() {
		AdLogger.log("getNativeWithNgs", "SDK");
		return ActivityHolder.isNativeWithNgs();
	}

	/**
	 * Returns false when the delegate throws.
	 */
	public static boolean getNativeLoaded() {
		AdLogger.log("getNativeLoaded", "SDK");
		boolean result = false;
		try {
			result = ActivityHolder.isNativeLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isGiftAdAvailable(final Activity activity) {
		AdLogger.log("isGiftAdAvailable", "SDK");
		return ActivityHolder.isGiftAdAvailable(activity);
	}

	public static boolean canShowMoreGames() {
		AdLogger.log("canShowMoreGames", "SDK");
		return MoreGamesDialog.hasAds();
	}

	public static boolean isSmallScreen() {
		AdLogger.log("isSmallScreen", "SDK");
		return ActivityHolder.isSmallScreen();
	}

	public static void setResumeAdOffNextTime() {
		AdLogger.log("setResumeAdOffNextTime:", "SDK");
		AdManager.disableResumeAd();
	}

	public static void playVideo(final Context context) {
		AdLogger.log("playVideo", "SDK");
		AdManager.playVideo(true);
	}

	public static boolean canPlayVideo() {
		AdLogger.log("canPlayVideo", "SDK");
		return AdManager.isVideoReady();
	}

	/**
	 * The shorter overloads fill in requestId -1 and must false, and all of them end in the
	 * three-argument form.
	 */
	public static void showGameAd(final Activity activity) {
		showGameAd(activity, -1, false);
	}

	public static void showGameAd(final Activity activity, final int requestId) {
		showGameAd(activity, requestId, false);
	}

	public static void showGameAd(final Activity activity, final int requestId, final boolean must) {
		AdLogger.log("showGameAd=" + requestId + " isTimes=" + must, "SDK");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// AdSize.init runs inside the same try block right before each request, so if
					// it throws, the ad is not shown.
					AdSize.init(activity);
					ActivityHolder.showGameAd(activity, requestId, must);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void showMoreGames(final Activity activity) {
		AdLogger.log("showMoreGames", "SDK");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.showMoreGames(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Has no catch, so an exception from showGiftAd is thrown on the UI thread rather than
	 * printed.
	 */
	public static void showGiftAd(final Activity activity) {
		AdLogger.log("showGiftAd", "SDK");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ActivityHolder.showGiftAd(activity);
			}
		});
	}

	/**
	 * Returns null until MyApplication.onCreate has run in the main process.
	 */
	public static MyApplication getApplication() {
		AdLogger.log("getApplication", "SDK");
		return MyApplication.getInstance();
	}

	/**
	 * The three share calls map to ShareHelper.share overloads by their argument lists: level with
	 * score and text, level alone, or score with text.
	 */
	public static void shareScoreInLevel(Activity activity, String levelName, String score, String text) {
		AdLogger.log("share", "SDK");
		ShareHelper.share(activity, levelName, score, text);
	}

	public static void shareFinishGame(Activity activity, String levelName) {
		AdLogger.log("share", "SDK");
		ShareHelper.share(activity, levelName);
	}

	public static void share(Activity activity, String score, String shareText) {
		AdLogger.log("share", "SDK");
		ShareHelper.share(activity, score, shareText);
	}

	/**
	 * The level, payment, item and bonus calls skip AdLogger and forward their arguments unchanged
	 * to UMGameAgent.
	 */
	public static void startLevel(String level) {
		UMGameAgent.startLevel(level);
	}

	public static void finishLevel(String level) {
		UMGameAgent.finishLevel(level);
	}

	public static void failLevel(String level) {
		UMGameAgent.failLevel(level);
	}

	public static void pay(double cash, double probability, int viatype) {
		UMGameAgent.pay(cash, probability, viatype);
	}

	public static void pay(double cash, String item, int amount, double probability, int viatype) {
		UMGameAgent.pay(cash, item, amount, probability, viatype);
	}

	public static void buy(String item, int amount, double price) {
		UMGameAgent.buy(item, amount, price);
	}

	public static void use(String item, int amount, double price) {
		UMGameAgent.use(item, amount, price);
	}

	public static void bonus(double coin, int viatype) {
		UMGameAgent.bonus(coin, viatype);
	}

	/**
	 * Always passes false to UMGameAgent.setTraceSleepTime.
	 */
	public static void setTraceSleepTimeEnable() {
		UMGameAgent.setTraceSleepTime(false);
	}

	public static void setNativeAdType(AdNativeType type) {
		AdLogger.log("setNativeAdType", "SDK");
		ActivityHolder.setNativeAdType(type);
	}

	/**
	 * If currentActivity is null, the runOnUiThread call itself throws on the calling thread,
	 * outside the try block.
	 */
	public static void showBannerWithType(final boolean type) {
		AdLogger.log("showBannerWithType:" + type, "SDK");
		ActivityHolder.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.showBannerType(type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Passes position and size through unchanged and posts through currentActivity, like
	 * showBannerWithType.
	 */
	public static void nativeAdShow(final int x, final int y, final int width, final int height) {
		AdLogger.log("nativeAdShow", "SDK");
		ActivityHolder.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.showNativeAd(x, y, width, height);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void adRequestBanner(final Activity activity, final AdBannerType bannerType) {
		AdLogger.log("adRequestBanner", "SDK");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.requestBanner(activity, bannerType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void nativeAdHide() {
		AdLogger.log("nativeAdHide", "SDK");
		ActivityHolder.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.hideNativeAd();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * familyEnabled is read when the posted runnable runs, not when showFullScreen is called, so a
	 * later change can still take effect.
	 */
	public static void showFullScreen(final Activity activity) {
		AdLogger.log("showFullScreen", "SDK");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (AdConfig.familyEnabled) {
						ActivityHolder.showFullScreen(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void setStickeeZPosition(int p) {
		AdLogger.log("setStickeeZPosition", "SDK");
		ActivityHolder.setStickeeZPosition(p);
	}

	/**
	 * Any failure is dropped without printing, unlike the other posted calls.
	 */
	public static void resetNativeView(final Activity activity, final ViewGroup viewGroup) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					NativeAdManager.attachTo(viewGroup);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Any failure in resetBannerView is dropped silently, the same as in resetNativeView.
	 */
	public static void resetBannerView(final Activity activity , final ViewGroup viewGroup, final ViewGroup.LayoutParams params) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ActivityHolder.resetBannerView(viewGroup, params);
				} catch (Exception e) {
				}
			}
		});
	}
}
