/*
 * Robolectric tests of the rewarded-video path. The first test plays videos in a full game that
 * TestServer serves. The others drive AdSlot, the reward gate in AdManager and AdAvailability
 * directly, setting their static fields by hand.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.garlara.sdk.SDK;
import co.garlara.sdk.ads.AdType;

import com.vungle.publisher.VunglePub;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * A one-element array so the reward lambdas can increment it. JUnit makes a new instance for
	 * each test, so every test starts counting from 0.
	 */
	final int[] rewards = { 0 };

	@Test
	public void aPlayedVideoRewardsOnceAndTheNextIsCached() throws Exception {
		// game() resets the SDK statics, serves the data and returns a created and resumed
		// activity.
		AppActivity activity = TestServer.game();
		SDK.setRewardListener(() -> rewards[0]++);
		assertTrue(TestServer.await(SDK::canPlayVideo));
		SDK.playVideo(activity);
		// The reward is counted before playVideo returns, since it is checked right after with no
		// looper run.
		assertEquals(1, rewards[0]);
		// Playing uses up the cached video. await then runs the main looper until the next one is
		// cached.
		assertFalse(SDK.canPlayVideo());
		assertTrue(TestServer.await(SDK::canPlayVideo));
		// With skippedByUser set, the next playback is treated as skipped, so the count stays at
		// 1.
		VunglePub.getInstance().skippedByUser = true;
		SDK.playVideo(activity);
		assertEquals(1, rewards[0]);
	}

	@Test
	public void aSlotStopsLoadingAfterThreeFailures() {
		// A fresh slot may not load until a priority is set.
		AdSlot slot = new AdSlot(AdType.Video, "T");
		assertFalse(slot.canLoad());
		slot.priority = 0;
		// Each round: cacheAd starts a load, so canLoad turns false until the failure is reported.
		// After the third failure the slot stays shut.
		for (int i = 0; i < 3; i++) {
			assertTrue(slot.canLoad());
			slot.cacheAd();
			assertFalse(slot.canLoad());
			slot.onLoadFailed(new AdError("no fill", 0));
		}
		assertFalse(slot.canLoad());
		// A later success makes the slot ready, and showing that ad lets it load again despite the
		// earlier failures.
		slot.onLoadSuccess();
		assertTrue(slot.isReady());
		slot.onAdShown();
		assertTrue(slot.canLoad());
	}

	@Test
	public void noRewardWithoutAPendingRequest() {
		SDK.setRewardListener(() -> rewards[0]++);
		AdSlot slot = new AdSlot(AdType.Video, "T");
		// The reward is paid only while a request is pending.
		AdManager.rewardPending = false;
		slot.onRewarded();
		assertEquals(0, rewards[0]);
		AdManager.rewardPending = true;
		// The first call with a pending request pays and clears it, so the duplicate call pays
		// nothing.
		slot.onRewarded();
		slot.onRewarded();
		assertEquals(1, rewards[0]);
	}

	@Test
	public void aVideoNetworkNeedsItsId() {
		// A video network counts as ready only when its app id is set. "unity" stays not ready
		// even after vungleId is set.
		AdConfig.vungleId = null;
		assertFalse(AdAvailability.isAdReady(AdType.Video, "vungle"));
		AdConfig.vungleId = "vungle-app";
		assertTrue(AdAvailability.isAdReady(AdType.Video, "vungle"));
		assertFalse(AdAvailability.isAdReady(AdType.Video, "unity"));
		// Runs whatever the checks posted to the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
