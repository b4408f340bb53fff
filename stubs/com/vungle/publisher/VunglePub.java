package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the video network SDK, whose service is not part of this project. After init an ad
 * becomes playable, reported on the main thread; playAd plays it through start and end at once,
 * watched to its end unless a test's own call has the player skip it.
 */
public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private EventListener[] listeners = new EventListener[0];
	private boolean playable = false;
	public boolean skippedByUser = false;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		Log.d("VunglePub", "init " + appId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				playable = true;
				for (EventListener l : listeners) {
					l.onAdPlayableChanged(true);
				}
			}
		});
	}

	public void setEventListeners(EventListener... listeners) {
		this.listeners = listeners;
	}

	public boolean isAdPlayable() {
		return playable;
	}

	/**
	 * Finishes inside the call. The real SDK plays the ad in an activity.
	 */
	public void playAd() {
		if (!playable) {
			for (EventListener l : listeners) {
				l.onAdUnavailable("no ad");
			}
			return;
		}
		playable = false;
		for (EventListener l : listeners) {
			l.onAdStart();
			l.onVideoView(!skippedByUser, skippedByUser ? 5000 : 15000, 15000);
			l.onAdEnd(false);
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
