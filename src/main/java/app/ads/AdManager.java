/*
 * Keeps the list of networks that offer rewarded video and sends lifecycle and close events to
 * each of them. init adds the Vungle adapter only when its video ad reports available, and adds it
 * once. playVideo and isVideoReady scan the list in order for a ready video slot.
 */
package app.ads;

import android.app.Activity;

import co.garlara.sdk.Reward;
import co.garlara.sdk.ads.AdType;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewarded video across the networks that have their ids, and the SDK's ad events.
 */
public class AdManager {
	public static Reward rewardListener;
	/**
	 * Set only when a video actually starts, telling the reward handling whether to pay out.
	 */
	public static boolean rewardPending = false;
	/**
	 * Read and cleared by ActivityHolder.resume.
	 */
	static boolean resumeAdDisabled = false;
	private static final List<AdNetwork> networks = new ArrayList<AdNetwork>();

	public static void init(Activity activity) {
		if (AdAvailability.isAdReady(AdType.Video, "vungle")) {
			VungleAdapter.instance.init(activity, AdConfig.vungleId);
			// The contains check stops repeated init calls from listing the adapter twice.
			if (!networks.contains(VungleAdapter.instance)) {
				networks.add(VungleAdapter.instance);
			}
		}
	}

	public static void playVideo(boolean reward) {
		// List order decides which network plays when several are ready.
		for (AdNetwork network : networks) {
			AdSlot slot = network.adStatuses.get(AdType.Video);
			if (slot != null && slot.isReady()) {
				rewardPending = reward;
				network.adVideo();
				return;
			}
		}
		AdLogger.log("no video ready", "VideoAD");
	}

	public static boolean isVideoReady() {
		for (AdNetwork network : networks) {
			AdSlot slot = network.adStatuses.get(AdType.Video);
			if (slot != null && slot.isReady()) {
				return true;
			}
		}
		return false;
	}

	public static void onPause() {
		for (AdNetwork network : networks) {
			network.onPause();
		}
	}

	public static void onResume() {
		for (AdNetwork network : networks) {
			network.onResume();
		}
	}

	/**
	 * The next return to the game shows no game ad.
	 */
	public static void disableResumeAd() {
		resumeAdDisabled = true;
	}

	public static void notifyShow() {
		AdStats.recordShow();
	}

	public static void notifyClick() {
		AdStats.recordClick();
	}

	/**
	 * Counts the close and caches the next video.
	 */
	public static void notifyClose() {
		AdStats.recordClose();
		for (AdNetwork network : networks) {
			network.cacheVideo();
		}
	}

	public static void closeAd() {
		notifyClose();
	}
}
