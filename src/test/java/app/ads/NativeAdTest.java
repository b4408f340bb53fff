/*
 * Tests of the native ad flow. serve() hands AdActivity.serve an ad for a unit id, with its title
 * and fixed button texts. Each test sets native_ctrl weights through TestServer.game, chooses a
 * native type, and checks what NativeAdManager.container shows: the title, size and colour,
 * whether the banner hides, and when the manager refuses to start.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.garlara.sdk.SDK;
import co.garlara.sdk.ads.AdNativeType;

import com.google.android.gms.ads.AdActivity;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
	static void serve(String unit, String title) {
		// The title also forms the ad's link.
		AdActivity.serve(unit, title, "Play now", "", "Install", "https://example.com/" + title);
	}

	static String shownTitle() {
		for (TextView tv : BannerTest.find(NativeAdManager.container, TextView.class)) {
			// Served titles start with "Ad ", which sets them apart from the other text in the
			// container.
			if (tv.isShown() && tv.getText().toString().startsWith("Ad ")) {
				return tv.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void eachNetworkShowsItsAdInTheContainer() throws Exception {
		// Each pair is a network name and the unit id it is served under. Each network runs alone
		// with weight 100 through the whole show-and-hide flow.
		String[][] networks = { { "admob", "admob-native" }, { "facebook", "fb-native" }, { "inmobi", "im-native" },
				{ "applovin", "applovin-standin-key" }, { "avocarrot", "av-native" } };
		for (String[] network : networks) {
			AppActivity activity = TestServer.game("native_ctrl={exe=1}{" + network[0] + "=100}");
			AdConfig.bannerMode = "3";
			SDK.showBanner(activity);
			serve(network[1], "Ad " + network[0]);
			SDK.setNativeAdType(AdNativeType.SQUARE);
			assertTrue(network[0], SDK.getNativeLoaded());
			SDK.setNativeBgColor(Color.YELLOW);
			SDK.nativeAdShow(10, 20, 300, 100);
			assertEquals("Ad " + network[0], shownTitle());
			View adView = NativeAdManager.container.getChildAt(0);
			// The ad view takes the background colour and the 300 width passed to nativeAdShow.
			assertEquals(Color.YELLOW, ((ColorDrawable) adView.getBackground()).getColor());
			assertEquals(300, adView.getLayoutParams().width);
			// Only for admob is the banner hidden while the native ad shows.
			assertEquals(network[0].equals("admob"), !BannerTest.banner(activity).isShown());
			SDK.nativeAdHide();
			// Hiding empties the container and shows the banner again.
			assertEquals(0, NativeAdManager.container.getChildCount());
			assertTrue(BannerTest.banner(activity).isShown());
		}
	}

	@Test
	public void theSwitchesAndSizesOfTheParameters() throws Exception {
		TestServer.game("native_ctrl={exe=1}{admob=100}{withBanner=1}{withNgs=0}");
		SDK.setNativeAdType(AdNativeType.LONG);
		assertTrue(SDK.getNativeWithBanner());
		assertFalse(SDK.getNativeWithNgs());
	}

	@Test
	public void initRefusesWithoutTypeDelaySwitchOrWeights() throws Exception {
		TestServer server = TestServer.start();
		AppActivity activity = TestServer.game();
		serve("admob-native", "Ad admob");
		// init refuses in turn with no native type set, then with a one-day ad delay, then with
		// exe=off. It also refuses with the non-numeric weight "x", and with a weight given only
		// to appnext. exe=true with admob=100 finally creates the container.
		NativeAdManager.init(activity);
		assertNull(NativeAdManager.container);
		AdConfig.nativeType = AdNativeType.LONG;
		AdConfig.adDelay = 24 * 3600 * 1000;
		NativeAdManager.init(activity);
		assertNull(NativeAdManager.container);
		AdConfig.adDelay = 0;
		server.writeParams("native_ctrl={exe=off}{admob=100}");
		NativeAdManager.init(activity);
		assertNull(NativeAdManager.container);
		server.writeParams("native_ctrl={exe=1}{admob=x}");
		NativeAdManager.init(activity);
		assertNull(NativeAdManager.container);
		server.writeParams("native_ctrl={exe=1}{appnext=100}");
		NativeAdManager.init(activity);
		assertNull(NativeAdManager.container);
		server.writeParams("native_ctrl={exe=true}{admob=100}");
		NativeAdManager.init(activity);
		assertTrue(NativeAdManager.container != null);
	}

	@Test
	@Config(qualifiers = "w240dp-h400dp-mdpi")
	public void aSmallScreenGetsNoNativeAd() throws Exception {
		// A 240dp × 400dp mdpi screen gets no container even after an ad is served and a type is
		// set.
		AppActivity activity = TestServer.game();
		serve("admob-native", "Ad admob");
		SDK.setNativeAdType(AdNativeType.SQUARE);
		assertNull(NativeAdManager.container);
	}

	@Test
	public void theWeightsPickAmongReadyNetworks() throws Exception {
		// A network with weight 0 is never chosen, even when its ad is ready.
		TestServer.game("native_ctrl={exe=1}{admob=0}{facebook=100}");
		serve("admob-native", "Ad admob");
		serve("fb-native", "Ad facebook");
		SDK.setNativeAdType(AdNativeType.SQUARE);
		SDK.nativeAdShow(0, 0, 300, 100);
		assertEquals("Ad facebook", shownTitle());
		TestServer.game("native_ctrl={exe=1}{admob=100}{facebook=0}");
		serve("admob-native", "Ad admob");
		serve("fb-native", "Ad facebook");
		SDK.setNativeAdType(AdNativeType.SQUARE);
		SDK.nativeAdShow(0, 0, 300, 100);
		assertEquals("Ad admob", shownTitle());
	}

	@Test
	public void readyNeedsTheContainerOnlyForAdmob() throws Exception {
		TestServer.game("native_ctrl={exe=1}{admob=50}{facebook=50}");
		serve("admob-native", "Ad admob");
		SDK.setNativeAdType(AdNativeType.SQUARE);
		// admob's ad counts as ready only while the container exists. Serving facebook's ad makes
		// the manager ready again.
		assertTrue(NativeAdManager.isReady());
		NativeAdManager.container = null;
		assertFalse(NativeAdManager.isReady());
		serve("fb-native", "Ad facebook");
		assertTrue(NativeAdManager.isReady());
	}

	@Test
	public void backHidesAShowingNativeAdAndTheViewMoves() throws Exception {
		AppActivity activity = TestServer.game("native_ctrl={exe=1}{facebook=100}");
		serve("fb-native", "Ad facebook");
		SDK.setNativeAdType(AdNativeType.SQUARE);
		SDK.nativeAdShow(0, 0, 300, 100);
		FrameLayout parent = new FrameLayout(activity);
		// resetNativeView moves the existing container into the new parent.
		SDK.resetNativeView(activity, parent);
		assertSame(parent, NativeAdManager.container.getParent());
		// The first back press hides the showing ad and reports it handled. The second finds
		// nothing to hide and records lastBackTime.
		assertTrue(SDK.onBackPressed());
		assertNull(shownTitle());
		assertFalse(SDK.onBackPressed());
		assertTrue(ActivityHolder.lastBackTime > 0);
	}
}
