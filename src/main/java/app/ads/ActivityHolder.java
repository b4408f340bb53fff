/*
 * Binds the SDK's ad features to the game's current Activity through static state that every
 * method shares. initActivity must run first: it stores the activity and creates the main-thread
 * handler. It also sets up AdSize, NativeAdManager and AdManager, and lays a full-window
 * RelativeLayout over the decor view to hold banners. The lifecycle calls resume, pause and
 * destroy pass on to the managers, and a pause followed by a resume brings up a game ad. Banner,
 * icon, game-ad and native-ad calls read currentActivity, handler, bannerContainer, bannerParams
 * and optIcon, so they depend on initActivity having filled them.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.ads.AdBannerType;
import co.garlara.sdk.ads.AdNativeType;
import co.garlara.sdk.ads.AdSize;
import co.garlara.sdk.ads.canvas.listener.OnExitListener;
import co.garlara.sdk.ads.canvas.listener.OnMoreListener;
import co.garlara.sdk.ads.canvas.listener.OnNoListener;

import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the game's activity and carries out each SDK call on it: game ads, banners, icon ads,
 * native ads, the more-games list and the exit dialog.
 */
public class ActivityHolder {
	/**
	 * Replaced by every initActivity and resume; the calls that take no activity argument, such as
	 * showBanner and showFallback, act on it.
	 */
	public static Activity currentActivity;
	public static Handler handler;
	/**
	 * Set by each handleBackPressed to the current time in ms, whether or not the press is
	 * consumed.
	 */
	public static long lastBackTime = 0;
	/**
	 * showGameAd skips an unforced ad while fewer than AdConfig.adDelay ms have passed since this
	 * time, e.g. with adDelay 30000 a time 10 s ago blocks the ad.
	 */
	public static long lastShowTime = 0;
	public static AdDialogInfo pendingAd;
	/**
	 * While true, each showBanner schedules rotation again, so the banner reloads every 30 s;
	 * clearing it stops the chain at the next tick.
	 */
	public static boolean rotateBanner = false;
	/**
	 * Gates the UMGameAgent init, resume and pause calls; it must be set before initActivity for
	 * init to happen.
	 */
	public static boolean umengEnabled = false;
	static int bgColor = Color.WHITE;

	/**
	 * Holds at most one banner, because placeBanner empties it before adding; hideBanner hides the
	 * whole container.
	 */
	private static RelativeLayout bannerContainer;
	/**
	 * When non-null, every placed banner uses these params instead of the bottom-centre default.
	 */
	private static RelativeLayout.LayoutParams bannerParams;
	/**
	 * The single floating icon; placeIcon removes the old one from its parent before making a new
	 * one.
	 */
	private static ImageView optIcon;
	/**
	 * Taken modulo 4 as an index into CORNERS, e.g. 5 selects top right.
	 */
	private static int stickeezPosition = 0;
	/**
	 * Set by pause and cleared by resume, so that only a resume after a pause shows a game ad,
	 * never the first one.
	 */
	private static boolean paused = false;
	/**
	 * The order here gives the position numbers that setStickeeZPosition documents.
	 */
	private static final int[] CORNERS = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT };
	/**
	 * Runs on handler; it checks rotateBanner again, so the flag is honoured even for a tick
	 * already posted.
	 */
	private static final Runnable rotation = new Runnable() {
		@Override
		public void run() {
			if (rotateBanner) {
				showBanner();
			}
		}
	};

	/**
	 * Must come before most other methods here, which use handler, bannerContainer or the managers
	 * it sets up.
	 */
	public static void initActivity(Activity activity) {
		currentActivity = activity;
		// Tied to the main looper, so the posted rotation runs on the UI thread; only message what
		// 121 is handled, with a toast, and only while an activity is set.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 121 && currentActivity != null) {
					Toast.makeText(currentActivity, "Online config received", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// AdSize goes first because dp() and the banner and icon sizes read its density.
		AdSize.init(activity);
		NativeAdManager.init(activity);
		AdManager.init(activity);
		// Added at MATCH_PARENT onto the decor view, so banners float above the game's own layout.
		bannerContainer = new RelativeLayout(activity);
		((ViewGroup) activity.getWindow().getDecorView()).addView(bannerContainer,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		PushScheduler.schedule(activity);
		UMGameAgent.updateOnlineConfig(activity);
		if (umengEnabled) {
			UMGameAgent.init(activity);
		}
	}

	/**
	 * Coming back to the game shows a game ad, unless AdManager.disableResumeAd() was called since.
	 */
	public static void resume(Activity activity) {
		currentActivity = activity;
		NativeAdManager.onResume();
		AdManager.onResume();
		if (umengEnabled) {
			UMGameAgent.onResume(activity);
		}
		if (paused) {
			paused = false;
			// Consumed on use: one disableResumeAd call skips exactly one resume ad.
			if (AdManager.resumeAdDisabled) {
				AdManager.resumeAdDisabled = false;
			} else {
				// must is false, so the ngs switch and the adDelay checks still apply.
				showGameAd(activity, -1, false);
			}
		}
	}

	public static void pause(Activity activity) {
		paused = true;
		NativeAdManager.onPause();
		AdManager.onPause();
		if (umengEnabled) {
			UMGameAgent.onPause(activity);
		}
	}

	public static void destroy(Activity activity) {
		// Cancels a pending rotation so no banner is requested after the activity is gone.
		handler.removeCallbacks(rotation);
		NativeAdManager.destroy(activity);
		removeFromParent(bannerContainer);
		removeFromParent(optIcon);
		// Nulling it makes showOptIcon, hideOptIcon and isShowOptIcon no-ops until a new icon is
		// placed.
		optIcon = null;
	}

	public static void exitExtra() {
		destroy(currentActivity);
	}

	/**
	 * A showing native ad is hidden and the back press taken.
	 */
	public static boolean handleBackPressed() {
		lastBackTime = System.currentTimeMillis();
		if (NativeAdManager.showing) {
			hideNativeAd();
			return true;
		}
		return false;
	}

	/**
	 * True for "true" or "on" in any case, or text that parses to a positive int; e.g. "3" is on,
	 * while "0", "off", "abc" and null are off.
	 */
	private static boolean isOn(String value) {
		return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on") || AdUtils.toInt(value) > 0);
	}

	private static void removeFromParent(View view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * Scales by the screen density and truncates, e.g. 50 at density 1.33 gives 66.
	 */
	private static int dp(int value) {
		return (int) (value * AdSize.getDensity());
	}

	/**
	 * The same listener serves the game ad and the exit dialog, so a more-games click opens the
	 * dialog from either.
	 */
	private static OnMoreListener moreListener(final Activity activity) {
		return new OnMoreListener() {
			@Override
			public void onMoreClick() {
				showMoreGames(activity);
			}
		};
	}

	/**
	 * Unless must, only when the ngs switch is on and AdConfig.adDelay has passed since the last
	 * game ad.
	 */
	public static void showGameAd(Activity activity, int requestId, boolean must) {
		if (!must) {
			// Reads the "exe" entry of the ngs control map through isOn.
			if (!isOn(MyApplication.getInstance().getNgsCtrl().get("exe"))) {
				AdLogger.log("game ad switched off", "GameAD");
				return;
			}
			if (System.currentTimeMillis() - lastShowTime < AdConfig.adDelay) {
				AdLogger.log("game ad delayed", "GameAD");
				return;
			}
		}
		// A new manager is made per call and shown from its onAdReceive, so nothing appears until
		// the ad has loaded.
		final GameAdManager manager = new GameAdManager(activity, AdConfig.launch, moreListener(activity), null, null);
		manager.setListener(new AdCloseListener() {
			@Override
			public void onAdReceive() {
				manager.show();
			}
		});
		manager.load();
	}

	public static void showFallback() {
		// Stores the picked primary ad in pendingAd, then forces a game ad past the switch and
		// delay checks.
		pendingAd = MyApplication.getInstance().pickPrimaryAd();
		showGameAd(currentActivity, -1, true);
	}

	public static void showFullScreen(Activity activity) {
		showGameAd(activity, -1, true);
	}

	public static boolean isGiftAdAvailable(Activity activity) {
		return MyApplication.getInstance().pickPrimaryAd() != null;
	}

	public static void showGiftAd(Activity activity) {
		AdDialogInfo ad = MyApplication.getInstance().pickPrimaryAd();
		if (ad != null) {
			GameAdManager.showConfirmDialog(activity, ad);
		}
	}

	public static boolean isDevAdSwitchOn() {
		return MarketUtils.checkDevControl(currentActivity);
	}

	public static void devAdClick() {
		MarketUtils.openMarket(currentActivity);
	}

	public static boolean isProAdSwitchOn() {
		return MarketUtils.checkDevProControl(currentActivity);
	}

	public static void proAdClick() {
		MarketUtils.openDevProMarket(currentActivity);
	}

	public static boolean isSmallScreen() {
		// Small when either side is under 320, e.g. 480 by 300.
		return AdSize.getScreenWidth() < 320 || AdSize.getScreenHeight() < 320;
	}

	public static void setResourcePackageName(String packageName) {
		ResourceHelper.packageName = packageName;
	}

	// banners

	public static boolean isBannerSwitchOn() {
		return isOn(MyApplication.getInstance().getBannerCtrl().get("exe"));
	}

	/**
	 * Once setRotateBanner was called, the shown banner is loaded anew every 30 seconds until it is
	 * hidden or destroyed.
	 */
	public static void showBanner() {
		if (isBannerSwitchOn()) {
			requestBanner(currentActivity, AdBannerType.SELF);
			// Removing before posting keeps at most one rotation pending, so repeated showBanner
			// calls do not stack timers.
			handler.removeCallbacks(rotation);
			if (rotateBanner) {
				handler.postDelayed(rotation, 30 * 1000);
			}
		}
	}

	public static void hideBanner() {
		if (bannerContainer != null) {
			// Cancelling the rotation stops a later tick from reloading the banner and making the
			// container visible again.
			handler.removeCallbacks(rotation);
			bannerContainer.setVisibility(View.GONE);
		}
	}

	public static void setBannerPosition(RelativeLayout.LayoutParams params) {
		// Saved for later banners and also applied at once to the banner already shown, if any.
		bannerParams = params;
		if (bannerContainer != null && bannerContainer.getChildCount() > 0) {
			bannerContainer.getChildAt(0).setLayoutParams(params);
		}
	}

	/**
	 * Shows the banner at the 320 x 50 size, or hides it.
	 */
	public static void setSmallBanner(boolean visible) {
		if (visible) {
			// 320 by 50 dp converted through dp(), anchored at the bottom centre.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp(320), dp(50));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			setBannerPosition(params);
			showBanner();
		} else {
			hideBanner();
		}
	}

	public static void showBannerType(boolean type) {
		requestBanner(currentActivity, type ? AdBannerType.NATIVE : AdBannerType.SELF);
	}

	/**
	 * SELF shows a BannerAdView of the promotions; NATIVE builds an AdBannerView from one promotion
	 * once its images are loaded.
	 */
	public static void requestBanner(final Activity activity, AdBannerType type) {
		// A SELF banner is placed right after load is called, without waiting for a callback.
		if (type == AdBannerType.SELF) {
			BannerAdView view = new BannerAdView(activity);
			view.load();
			placeBanner(view);
			return;
		}
		List<AdItem> promotions = MyApplication.getInstance().getPromotions();
		// With no promotions nothing is requested and the current banner stays.
		if (promotions.isEmpty()) {
			return;
		}
		AdItem item = promotions.get(RandomUtils.randomInt(promotions.size()));
		final AdBannerData data = new AdBannerData();
		// The promotion's image URL serves as the tracking URL too.
		data.trackingUrl = item.imageUrl;
		data.imageUrl = item.imageUrl;
		data.headline = item.title;
		data.body = item.description;
		data.ctaText = "Install";
		data.clickUrl = item.action;
		data.load(activity, new AdListener() {
			@Override
			public void onLoaded() {
				// The view is built on the UI thread; the listener's onViewReady then places the
				// view it is handed.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AdBannerView(activity, data);
					}
				});
			}

			@Override
			public void onViewReady(RelativeLayout view) {
				placeBanner(view);
			}

			@Override
			public void onClicked() {
				// Opens clickUrl with no fallback and counts one click in AdStats.
				AdUtils.openClick(activity, data.clickUrl, null);
				AdStats.recordClick();
			}
		});
	}

	private static void placeBanner(View view) {
		RelativeLayout.LayoutParams params = bannerParams;
		if (params == null) {
			// Without saved params, copies the view's own params or uses wrap content, then
			// anchors bottom centre.
			params = view.getLayoutParams() == null
					? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
					: new RelativeLayout.LayoutParams(view.getLayoutParams());
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		// Emptying first keeps only the newest banner in the container.
		bannerContainer.removeAllViews();
		bannerContainer.addView(view, params);
		// Needed because hideBanner may have left the container GONE.
		bannerContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves the container out of the decor view into the caller's layout with the caller's params.
	 */
	public static void resetBannerView(ViewGroup parent, ViewGroup.LayoutParams params) {
		removeFromParent(bannerContainer);
		parent.addView(bannerContainer, params);
	}

	public static void openMoreGames(Activity activity) {
		showMoreGames(activity);
	}

	// icon ads

	public static void addOptIcon(Activity activity, int x, int y) {
		// A 60 by 60 dp icon placed x and y dp from the top left corner.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(60), dp(60));
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.leftMargin = dp(x);
		params.topMargin = dp(y);
		placeIcon(activity, params);
	}

	public static void showStickeeZ(Activity activity) {
		if (AdConfig.stickeez) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(60), dp(60));
			params.gravity = CORNERS[stickeezPosition % CORNERS.length];
			placeIcon(activity, params);
		}
	}

	/**
	 * Corner of the StickeeZ icon: 0 top left, 1 top right, 2 bottom left, 3 bottom right.
	 */
	public static void setStickeeZPosition(int position) {
		stickeezPosition = position;
	}

	/**
	 * Floats the cached icon of a promotion over the activity; a click opens the promotion.
	 */
	private static void placeIcon(final Activity activity, FrameLayout.LayoutParams params) {
		// Shuffles a copy so the application's promotion list keeps its order.
		List<AdItem> promotions = new ArrayList<AdItem>(MyApplication.getInstance().getPromotions());
		Collections.shuffle(promotions);
		for (final AdItem item : promotions) {
			// Only promotions whose image is already cached qualify; nothing is downloaded here.
			Bitmap bitmap = item.imageUrl == null ? null : AdUtils.loadBitmap(AdUtils.cacheName(item.imageUrl));
			if (bitmap != null) {
				removeFromParent(optIcon);
				optIcon = new ImageView(activity);
				optIcon.setImageBitmap(bitmap);
				optIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AdUtils.openLink(activity, item.action, item.market);
						AdStats.recordClick();
					}
				});
				((ViewGroup) activity.getWindow().getDecorView()).addView(optIcon, params);
				// The first promotion with a cached image wins; the rest are not looked at.
				return;
			}
		}
		// When no image is cached the previous icon, if any, stays in place.
		AdLogger.log("no cached icon", "IconAD");
	}

	public static void showOptIcon() {
		if (optIcon != null) {
			optIcon.setVisibility(View.VISIBLE);
		}
	}

	public static void hideOptIcon() {
		if (optIcon != null) {
			optIcon.setVisibility(View.GONE);
		}
	}

	public static boolean isShowOptIcon(Activity activity) {
		return optIcon != null && optIcon.getVisibility() == View.VISIBLE;
	}

	// more games and exit

	public static void showMoreGames(Activity activity) {
		// Nothing opens when the dialog has no ads.
		if (MoreGamesDialog.hasAds()) {
			new MoreGamesDialog(activity).show();
		}
	}

	public static void showExit(Activity activity, OnExitListener listener) {
		new SplashDialog(activity, AdConfig.exit, listener, moreListener(activity), new OnNoListener() {
			@Override
			public void onCancelEvent() {
			}
		}).show();
	}

	// native ads

	public static void setNativeAdType(AdNativeType type) {
		AdConfig.nativeType = type;
		// Sets up the native manager late if initActivity has run but it has no container yet.
		if (NativeAdManager.container == null && currentActivity != null) {
			NativeAdManager.init(currentActivity);
		}
	}

	public static void showNativeAd(int x, int y, int width, int height) {
		// Passes y first, then x, then the right and bottom edges; e.g. (10, 20, 100, 50) becomes
		// (20, 10, 110, 70).
		NativeAdManager.show(y, x, x + width, y + height);
	}

	public static void hideNativeAd() {
		NativeAdManager.hide();
		// When the configuration says native ads hide the banner, closing one brings the banner
		// back.
		if (AdConfig.nativeHidBanner) {
			showBanner();
		}
	}

	public static boolean isNativeLoaded() {
		return NativeAdManager.isReady();
	}

	public static boolean isNativeWithBanner() {
		// Any positive withBanner counts as on.
		return AdConfig.withBanner > 0;
	}

	public static boolean isNativeWithNgs() {
		return AdConfig.withNgs > 0;
	}

	public static void setBgColor(int color) {
		bgColor = color;
	}
}
