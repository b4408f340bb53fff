/*
 * Robolectric tests that start a game activity through TestServer, drive the SDK's banner, native
 * banner, icon and StickeeZ calls, and check the results by searching the activity's view tree. A
 * promotion counts as shown when some TextView holds one of the TITLES exactly. Other tests cover
 * image loads that fail, moving the banner to another parent, and AdUtils.randomIndices.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garlara.sdk.SDK;
import co.garlara.sdk.ads.AdBannerType;
import co.garlara.sdk.ads.AdSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	static final List<String> TITLES = Arrays.asList("Puzzle Quest", "Turbo Racing", "Happy Farm", "Chess Master");

	/**
	 * Depth-first, with each parent before its children and children in index order, so positional
	 * checks such as icons.get(4) rely on that order.
	 */
	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	static View decor(AppActivity activity) {
		return activity.getWindow().getDecorView();
	}

	static BannerAdView banner(AppActivity activity) {
		List<BannerAdView> banners = find(decor(activity), BannerAdView.class);
		// The first BannerAdView in the tree, or null when none is attached.
		return banners.isEmpty() ? null : banners.get(0);
	}

	static boolean showsTitle(View view) {
		for (TextView tv : find(view, TextView.class)) {
			if (TITLES.contains(tv.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aBannerShowsAPromotionWhereItWasPlaced() throws Exception {
		AppActivity activity = TestServer.game();
		// Set after game(), so it holds for the calls below.
		AdConfig.bannerMode = "3";
		assertTrue(SDK.getBannerSwitch());
		RelativeLayout.LayoutParams top = new RelativeLayout.LayoutParams(-1, -2);
		top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		SDK.setBannerPosition(activity, top);
		SDK.showBanner(activity);
		BannerAdView banner = banner(activity);
		assertTrue(banner.isShown());
		// The banner must keep the very object passed to setBannerPosition.
		assertSame(top, banner.getLayoutParams());
		assertTrue(showsTitle(banner));
		SDK.hideBanner(activity);
		assertFalse(banner.isShown());
		SDK.setSmallBanner(true);
		assertTrue(banner(activity).isShown());
		// Small banners are 320 dp wide, for example 640 px at density 2.
		assertEquals((int) (320 * AdSize.getDensity()), banner(activity).getLayoutParams().width);
		SDK.onDestroy(activity);
		// onDestroy must detach the banner from the window.
		assertNull(banner(activity));
	}

	@Test
	public void aRotatingBannerIsLoadedAnewUntilHidden() throws Exception {
		AppActivity activity = TestServer.game();
		SDK.setRotateBanner();
		SDK.showBanner(activity);
		BannerAdView first = banner(activity);
		// Idling 30 s runs the delayed reload, which must put a new BannerAdView in place of the
		// first.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		BannerAdView second = banner(activity);
		assertNotSame(first, second);
		assertTrue(second.isShown());
		SDK.hideBanner(activity);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// While the banner is hidden, idling leaves the same view in place and keeps it hidden.
		assertSame(second, banner(activity));
		assertFalse(second.isShown());
		SDK.showBanner(activity);
		SDK.onDestroy(activity);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// A show right before onDestroy must not bring a banner back after idling.
		assertNull(banner(activity));
	}

	@Test
	public void theBannerStaysOffWhenSwitchedOff() throws Exception {
		// The banner_ctrl parameter with exe=0 turns the switch off, so showBanner attaches
		// nothing.
		AppActivity activity = TestServer.game("banner_ctrl={exe=0}");
		assertFalse(SDK.getBannerSwitch());
		SDK.showBanner(activity);
		assertNull(banner(activity));
		activity = TestServer.game();
		AdConfig.bannerMode = "0";
		SDK.showBanner(activity);
		// With bannerMode "0", the banner view is attached but holds no children.
		assertEquals(0, banner(activity).getChildCount());
	}

	@Test
	public void fewerThanFourAppsGiveTheSingleLayout() throws Exception {
		// One app is installed before the game starts; each of ten single-type banners must show a
		// title.
		ConfigFlowTest.install("com.example.chess");
		AppActivity activity = TestServer.game();
		for (int i = 0; i < 10; i++) {
			SDK.showBannerWithType(false);
			assertTrue(showsTitle(banner(activity)));
		}
	}

	@Test
	public void theIconRowsMoreButtonOpensTheMoreGames() throws Exception {
		AppActivity activity = TestServer.game();
		int moreId = ResourceHelper.getResourceId(activity, "pptp_banner_more");
		// Shows again, at most 30 times, until a banner shows no title; the checks below then
		// expect that banner to hold five images, the fifth being the more button.
		for (int i = 0; i < 30; i++) {
			SDK.showBanner(activity);
			if (!showsTitle(banner(activity))) {
				break;
			}
		}
		List<ImageView> icons = find(banner(activity), ImageView.class);
		assertEquals(5, icons.size());
		ImageView more = icons.get(4);
		// Robolectric records which resource a drawable came from; it must be pptp_banner_more.
		assertEquals(moreId, org.robolectric.Shadows.shadowOf(more.getDrawable()).getCreatedFromResId());
		more.performClick();
		assertTrue(GameAdTest.shownDialog() instanceof MoreGamesDialog);
	}

	@Test
	public void aNativeBannerLoadsItsImagesAndOpensItsTarget() throws Exception {
		AppActivity activity = TestServer.game();
		SDK.adRequestBanner(activity, AdBannerType.NATIVE);
		// Waits until an AdBannerView is attached; await must return true.
		assertTrue(TestServer.await(() -> !find(decor(activity), AdBannerView.class).isEmpty()));
		AdBannerView view = find(decor(activity), AdBannerView.class).get(0);
		assertTrue(showsTitle(view));
		view.performClick();
		assertTrue(GameAdTest.nextStartedUrl().startsWith("market://details?id=com.example."));
	}

	@Test
	public void anImageThatBreaksOffOrIsMissingIsNotKeptAndFails() throws Exception {
		AppActivity activity = TestServer.game();
		String cut = TestServer.cutOff();
		List<String> results = Collections.synchronizedList(new ArrayList<String>());
		AdListener listener = new AdListener() {
			@Override
			public void onLoaded() {
				results.add("loaded");
			}

			@Override
			public void onFailed() {
				results.add("failed");
			}
		};
		AdBannerData data = new AdBannerData();
		// All three images come from the cut-off URL and are told apart by their query.
		data.trackingUrl = cut + "?icon";
		data.closeIconUrl = cut + "?close";
		data.imageUrl = cut + "?image";
		data.load(activity, listener);
		AdBannerData missing = new AdBannerData();
		// The tracking and image URLs are the same, and that URL is missing on the server.
		missing.trackingUrl = missing.imageUrl = TestServer.current.base + "/img/missing.png";
		missing.load(activity, listener);
		// Waits until both loads have reported and the cut-off URL has been hit three times.
		assertTrue(TestServer.await(() -> results.size() == 2 && TestServer.cutOffs.get() == 3));
		assertEquals(Arrays.asList("failed", "failed"), results);
		for (String url : new String[] { data.trackingUrl, data.closeIconUrl, data.imageUrl }) {
			// No partial file may stay in adCache, where files are named by the URL's hashCode.
			assertFalse(url, new File(activity.getCacheDir(), "adCache/" + url.hashCode()).exists());
		}
	}

	@Test
	public void theBannerMovesToTheGivenParent() throws Exception {
		AppActivity activity = TestServer.game();
		AdConfig.bannerMode = "3";
		SDK.showBanner(activity);
		FrameLayout parent = new FrameLayout(activity);
		// resetBannerView takes the banner out of the window and into the given parent; exitExtra
		// then removes it from there.
		SDK.resetBannerView(activity, parent, new ViewGroup.LayoutParams(-1, -1));
		assertNull(banner(activity));
		assertEquals(1, find(parent, BannerAdView.class).size());
		SDK.exitExtra();
		assertTrue(find(parent, BannerAdView.class).isEmpty());
	}

	@Test
	public void anIconAdFloatsAndOpensItsApp() throws Exception {
		AppActivity activity = TestServer.game();
		SDK.addOptIcon(activity);
		assertTrue(SDK.isShowOptIcon(activity));
		ImageView icon = find(decor(activity), ImageView.class).get(0);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
		// The opt icon sits 105 dp from the top, for example 210 px at density 2.
		assertEquals((int) (105 * AdSize.getDensity()), lp.topMargin);
		SDK.hiddenOptIcon();
		assertFalse(SDK.isShowOptIcon(activity));
		SDK.showOptIcon(activity);
		assertTrue(SDK.isShowOptIcon(activity));
		icon.performClick();
		assertTrue(GameAdTest.nextStartedUrl().startsWith("market://details?id=com.example."));
	}

	@Test
	public void theStickeeZSitsInItsCorner() throws Exception {
		AppActivity activity = TestServer.game();
		assertTrue(AdConfig.stickeez);
		// Position 3 must map to the bottom-right corner.
		SDK.setStickeeZPosition(3);
		SDK.showStickeeZ(activity);
		ImageView icon = find(decor(activity), ImageView.class).get(0);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity);
	}

	@Test
	public void randomIndicesAreDistinctOrNull() {
		for (int i = 0; i < 20; i++) {
			// Asks for five distinct picks from 2..6 inclusive, which holds exactly five values,
			// so each of the 20 rounds must give a permutation.
			int[] picked = AdUtils.randomIndices(2, 6, 5);
			HashSet<Integer> set = new HashSet<Integer>();
			for (int p : picked) {
				assertTrue(p >= 2 && p <= 6);
				set.add(p);
			}
			assertEquals(5, set.size());
		}
		// Four picks from the three values 0..2 cannot all be distinct, so the result is null.
		assertNull(AdUtils.randomIndices(0, 2, 4));
	}
}
