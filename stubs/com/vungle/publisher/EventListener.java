package com.vungle.publisher;

/**
 * Stand-in for the video network SDK's event callbacks (see VunglePub).
 */
public interface EventListener {
	void onAdEnd(boolean wasCallToActionClicked);

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdStart();

	void onAdPlayableChanged(boolean isAdPlayable);

	void onAdUnavailable(String reason);
}
