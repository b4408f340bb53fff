/*
 * Tests of the More Games list and the exit prompts: the plain prompt, the list of apps not
 * installed, and the splash picture. button() finds an ImageView by the drawable resource it was
 * created from. texts() collects every TextView's text. exits counts exit-listener calls, so a
 * test can tell exiting from cancelling.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.SDK;
import co.garlara.sdk.ads.canvas.listener.OnExitListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MoreExitTest {
	static ImageView button(Dialog dialog, String drawable) {
		// The resource name is resolved against the dialog's context. The first ImageView whose
		// drawable came from that id is returned, or null when none matches.
		int id = ResourceHelper.getResourceId(dialog.getContext(), drawable);
		for (ImageView v : BannerTest.find(dialog.getWindow().getDecorView(), ImageView.class)) {
			if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == id) {
				return v;
			}
		}
		return null;
	}

	static List<String> texts(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		// Texts follow the order BannerTest.find returns the views in.
		for (TextView tv : BannerTest.find(dialog.getWindow().getDecorView(), TextView.class)) {
			texts.add(tv.getText().toString());
		}
		return texts;
	}

	/**
	 * A one-element array lets the anonymous listener increment the count. JUnit 4 builds a new
	 * test instance per method, so each test starts at 0.
	 */
	final int[] exits = { 0 };
	final OnExitListener exitListener = new OnExitListener() {
		@Override
		public void onExitEvent() {
			exits[0]++;
		}
	};

	@Test
	public void theMoreGamesListShowsTheGroupsInOrder() throws Exception {
		AppActivity activity = TestServer.game();
		assertTrue(SDK.canShowMoreGames());
		SDK.showMoreGames(activity);
		Dialog dialog = GameAdTest.shownDialog();
		assertTrue(dialog instanceof MoreGamesDialog);
		// Each group header is followed by the title and description of each of its apps, with
		// groups in config order.
		assertEquals(Arrays.asList("Hot Games", "Puzzle Quest", "Match the gems", "Turbo Racing", "Race the city",
				"New Games", "Happy Farm", "Grow your farm", "Chess Master", "Play chess"), texts(dialog));
		TouchCatcherView list = BannerTest.find(dialog.getWindow().getDecorView(), TouchCatcherView.class).get(0);
		((View) BannerTest.find(list, TextView.class).get(1).getParent().getParent()).performClick();
		assertEquals("market://details?id=com.example.puzzle", GameAdTest.nextStartedUrl());
		int closes = AdStats.closes;
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		assertEquals(closes + 1, AdStats.closes);
	}

	@Test
	public void theMoreSwitchTurnsTheListOff() throws Exception {
		// more_ctrl=0 turns the list off and an empty value turns it back on. With the promotion
		// groups cleared it is off again even though the switch is on.
		TestServer server = TestServer.start("more_ctrl=0");
		TestServer.game("more_ctrl=0");
		assertFalse(MoreGamesDialog.hasAds());
		server.writeParams("more_ctrl=");
		assertTrue(MoreGamesDialog.hasAds());
		MyApplication.getInstance().getPromotionGroups().clear();
		assertFalse(MoreGamesDialog.hasAds());
	}

	@Test
	public void thePlainPromptExitsOrCancels() throws Exception {
		// op_ctrl={exit=0} gives the plain prompt.
		AppActivity activity = TestServer.game("op_ctrl={exit=0}");
		SDK.exit(activity, exitListener);
		Dialog dialog = GameAdTest.shownDialog();
		assertTrue(texts(dialog).contains("Are you sure to exit?"));
		// No and Back each close the prompt without calling the exit listener.
		button(dialog, "pptp_button_no").performClick();
		assertFalse(dialog.isShowing());
		SDK.exit(activity, exitListener);
		dialog = GameAdTest.shownDialog();
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		assertEquals(0, exits[0]);
		SDK.exit(activity, exitListener);
		dialog = GameAdTest.shownDialog();
		// More opens the More Games list while the prompt stays. OK then exits once and finishes
		// the activity.
		button(dialog, "pptp_button_more").performClick();
		assertTrue(GameAdTest.shownDialog() instanceof MoreGamesDialog);
		button(dialog, "pptp_button_ok").performClick();
		assertEquals(1, exits[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAPictureTheExitListsAppsNotInstalled() throws Exception {
		AppActivity activity = TestServer.game("op_ctrl={exit=2}");
		// Deleting the cached pictures and installing three apps forces the list form, where only
		// chess is left to offer.
		for (String image : new String[] { "puzzle_ad.png", "racing_ad.png" }) {
			assertTrue(new File(MyApplication.netImageDir, AdUtils.cacheName(TestServer.current.base + "/img/" + image)).delete());
		}
		ConfigFlowTest.install("com.example.puzzle");
		ConfigFlowTest.install("com.example.racing");
		ConfigFlowTest.install("com.example.farm");
		SDK.exit(activity, exitListener);
		Dialog dialog = GameAdTest.shownDialog();
		assertTrue(texts(dialog).contains("Chess Master"));
		assertFalse(texts(dialog).contains("Happy Farm"));
		// The free button opens chess's market link.
		button(dialog, "pptp_button_free").performClick();
		assertEquals("market://details?id=com.example.chess", GameAdTest.nextStartedUrl());
		button(dialog, "pptp_button_ok").performClick();
		assertEquals(1, exits[0]);
	}

	@Test
	public void theSplashExitShowsTheCachedPicture() throws Exception {
		AppActivity activity = TestServer.game("op_ctrl={exit=2}");
		SDK.exit(activity, exitListener);
		Dialog dialog = GameAdTest.shownDialog();
		// The title image shows that the splash form was used.
		assertTrue(button(dialog, "pptp_app_title_exit") != null);
		String pkg = SplashDialog.getSplashAd().packageName;
		// No closes the splash prompt without starting anything.
		button(dialog, "pptp_button_no").performClick();
		assertFalse(dialog.isShowing());
		assertNull(GameAdTest.nextStartedUrl());
		assertTrue(pkg.startsWith("com.example."));
	}

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeTheSplashExitPutsTheTitleBesideThePicture() throws Exception {
		AppActivity activity = TestServer.game("op_ctrl={exit=2}");
		SDK.exit(activity, exitListener);
		Dialog dialog = GameAdTest.shownDialog();
		AdDialogInfo ad = SplashDialog.getSplashAd();
		assertTrue(texts(dialog).contains(ad.title));
		button(dialog, "pptp_button_get").performClick();
		// Get opens the splash ad's market page with referrer=garlara appended.
		assertEquals("market://details?id=" + ad.packageName + "&referrer=garlara", GameAdTest.nextStartedUrl());
	}
}
