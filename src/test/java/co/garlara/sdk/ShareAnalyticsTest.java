/*
 * Checks what the SDK's share calls put in the started intent, and what its analytics calls log
 * under the UMGameAgent tag. Each share starts a chooser that wraps an ACTION_SEND intent, which
 * sharedText unwraps to its text. The log tests drop messages starting with "online" so that only
 * session and event calls are compared.
 */
package co.garlara.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareAnalyticsTest {
	/**
	 * Takes the next started activity off the queue, so successive calls read the shares in the
	 * order they were made.
	 */
	static String sharedText(AppActivity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// This getParcelableExtra overload with a class argument is the typed form that Android 13
		// added.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void eachShareCarriesWhatItWasGiven() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The share text is built from the given parts: level "3", score "1200" and the message
		// give "Level 3. Score 1200. Beat me!". A share with only a level gives "Level 7.".
		SDK.shareScoreInLevel(activity, "3", "1200", "Beat me!");
		assertEquals("Level 3. Score 1200. Beat me!", sharedText(activity));
		SDK.shareFinishGame(activity, "7");
		assertEquals("Level 7.", sharedText(activity));
		SDK.share(activity, "900", "Top!");
		assertEquals("Score 900. Top!", sharedText(activity));
	}

	@Test
	public void theGameSessionIsReportedOnlyWithTheAnalyticsOn() {
		// With the analytics off, this first activity logs nothing. After useUmengGame(true), the
		// second activity logs init and onResume on setup, and onPause on pause, which are exactly
		// the three expected events.
		Robolectric.buildActivity(AppActivity.class).setup().pause();
		SDK.useUmengGame(true);
		Robolectric.buildActivity(AppActivity.class).setup().pause();
		// Turns the switch back off so it does not stay on for later tests.
		SDK.useUmengGame(false);
		List<String> events = ShadowLog.getLogsForTag("UMGameAgent").stream().map(l -> l.msg)
				.filter(m -> !m.startsWith("online")).collect(Collectors.toList());
		assertEquals(Arrays.asList("init", "onResume", "onPause"), events);
	}

	@Test
	public void theAnalyticsCallsReachTheAnalyticsSdk() {
		SDK.startLevel("1");
		SDK.finishLevel("1");
		SDK.failLevel("2");
		// Amounts reach the analytics call as doubles. pay(4.99, 500, 1) logs "pay 4.99 500.0 1",
		// and the item variant logs 100 as "100.0".
		SDK.pay(4.99, 500, 1);
		SDK.pay(0.99, "sword", 1, 100, 2);
		SDK.buy("shield", 2, 50);
		SDK.use("potion", 3, 10);
		SDK.bonus(20, 1);
		SDK.setTraceSleepTimeEnable();
		List<String> events = ShadowLog.getLogsForTag("UMGameAgent").stream().map(l -> l.msg)
				.filter(m -> !m.startsWith("online")).collect(Collectors.toList());
		// These calls are logged even though useUmengGame was never turned on in this test.
		assertEquals(Arrays.asList("startLevel 1", "finishLevel 1", "failLevel 2", "pay 4.99 500.0 1",
				"pay 0.99 sword 1 100.0 2", "buy shield 2 50.0", "use potion 3 10.0", "bonus 20.0 1",
				"setTraceSleepTime false"), events);
	}
}
