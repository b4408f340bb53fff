/*
 * Robolectric tests of the SDK's dialog ads. They cover the game ad and its framed and landscape
 * layouts, the gift ad, the dev and pro ads, the ad on resume, and back-key handling. The helpers
 * run the main looper before reading the newest dialog, and turn the next started activity into
 * the link it opens. ownPictureAd builds a GameAdManager ad with its own picture and link, so a
 * test can click a dialog and compare the link launched. Static fields of AdConfig, AdStats and
 * ActivityHolder are set directly to force the delay, expiry and back-press cases.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.SDK;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameAdTest {
	static Dialog shownDialog() {
		// Runs the work posted to the main looper so a dialog shown asynchronously is up. A latest
		// dialog that has been dismissed counts as none.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static String nextStartedUrl() {
		// getNextStartedActivity consumes the intent it returns, so each call reads the next
		// start.
		Intent intent = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
		// A chooser carries the link as EXTRA_TEXT of its wrapped intent. Any other start is read
		// from its data URI, and no start gives null.
		if (intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
		}
		return intent == null ? null : intent.getDataString();
	}

	static final String OWN_LINK = "market://details?id=com.example.own";

	/**
	 * A game ad given a picture the SDK has saved and a link of its own, loaded with no listener,
	 * then shown.
	 */
	static GameAdDialog ownPictureAd(AppActivity activity, String placement) {
		// Built with a null listener, a picture URL on the running TestServer, and OWN_LINK. The
		// looper is run after load so the picture is ready before show. The cast passes a null
		// through when nothing is showing.
		GameAdManager manager = new GameAdManager(activity, placement, null,
				TestServer.current.base + "/img/puzzle_ad.png", OWN_LINK);
		manager.load();
		shadowOf(Looper.getMainLooper()).idle();
		manager.show();
		return (GameAdDialog) shownDialog();
	}

	static ImageView picture(Dialog dialog) {
		// The first ImageView under the dialog's content view is taken to be the ad picture.
		return BannerTest.find(dialog.findViewById(android.R.id.content), ImageView.class).get(0);
	}

	@Test
	public void aGameAdShowsItsPictureOpensItsLinkAndClosesOnce() throws Exception {
		AppActivity activity = TestServer.game();
		SDK.showGameAd(activity);
		GameAdDialog dialog = (GameAdDialog) shownDialog();
		ViewGroup content = dialog.findViewById(android.R.id.content);
		content.getChildAt(0).performClick();
		// Clicking the picture opens the Play Store page of one of the com.example apps.
		assertTrue(nextStartedUrl().startsWith("https://play.google.com/store/apps/details?id=com.example."));
		int closes = AdStats.closes;
		// Closing twice must add only one to AdStats.closes.
		dialog.close();
		dialog.close();
		shownDialog();
		assertEquals(closes + 1, AdStats.closes);
		assertTrue(ActivityHolder.lastShowTime > 0);
		// A second ad with its own link must open OWN_LINK instead of a store page.
		dialog = ownPictureAd(activity, "1");
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals(OWN_LINK, nextStartedUrl());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void onALargeScreenTheAdIsFramed() throws Exception {
		AppActivity activity = TestServer.game();
		SDK.showGameAd(activity);
		Dialog dialog = shownDialog();
		// The check assumes six frame drawables with consecutive ids starting at pptp_dialog_f_0.
		// A RelativeLayout whose background came from any of them counts as framed.
		int frame0 = ResourceHelper.getResourceId(activity, "pptp_dialog_f_0");
		boolean framed = false;
		for (android.widget.RelativeLayout v : BannerTest.find(dialog.getWindow().getDecorView(), android.widget.RelativeLayout.class)) {
			int res = v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
			framed |= res >= frame0 && res < frame0 + 6;
		}
		assertTrue(framed);
		// The first ImageButton in the dialog closes it.
		BannerTest.find(dialog.getWindow().getDecorView(), android.widget.ImageButton.class).get(0).performClick();
		assertFalse(dialog.isShowing());
		picture(ownPictureAd(activity, "1")).performClick();
		assertEquals(OWN_LINK, nextStartedUrl());
	}

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeTheAdIsFeaturedWithItsTitle() throws Exception {
		// With op_ctrl={launch=2} in landscape, the dialog is expected to show the ad's title
		// along with Get and More buttons.
		AppActivity activity = TestServer.game("op_ctrl={launch=2}");
		SDK.showGameAd(activity);
		Dialog dialog = shownDialog();
		assertTrue(BannerTest.showsTitle(dialog.getWindow().getDecorView()));
		MoreExitTest.button(dialog, "pptp_button_get").performClick();
		assertTrue(nextStartedUrl().startsWith("https://play.google.com/store/apps/details?id=com.example."));
		MoreExitTest.button(dialog, "pptp_button_more").performClick();
		// More replaces the game ad with the More Games list.
		assertTrue(shownDialog() instanceof MoreGamesDialog);
		dialog = ownPictureAd(activity, "2");
		picture(dialog).performClick();
		assertEquals(OWN_LINK, nextStartedUrl());
		// For the ad built with its own link, both the picture and the Get button open OWN_LINK.
		MoreExitTest.button(dialog, "pptp_button_get").performClick();
		assertEquals(OWN_LINK, nextStartedUrl());
	}

	@Test
	public void anExpiredOrMissingPictureShowsNoGameAd() throws Exception {
		AppActivity activity = TestServer.game();
		// With an expire date of "000101" no game ad shows. Clearing it to "" lets the next check
		// proceed.
		AdConfig.expireDate = "000101";
		SDK.showGameAd(activity);
		assertNull(shownDialog());
		AdConfig.expireDate = "";
		// A pending ad whose picture was never cached also shows nothing.
		AdDialogInfo uncached = new AdDialogInfo();
		uncached.imageUrl = "http://127.0.0.1/img/never.png";
		ActivityHolder.pendingAd = uncached;
		SDK.showGameAd(activity);
		assertNull(shownDialog());
	}

	@Test
	public void mustOverridesTheDelayAndTheSwitch() throws Exception {
		// ngs_ctrl={exe=0} turns the game ad off.
		AppActivity activity = TestServer.game("ngs_ctrl={exe=0}");
		SDK.showGameAd(activity);
		assertNull(shownDialog());
		TestServer.game();
		// A 60-second delay with a show stamped now keeps a normal call quiet. Passing true as the
		// third argument shows the ad anyway.
		AdConfig.adDelay = 60 * 1000;
		ActivityHolder.lastShowTime = System.currentTimeMillis();
		SDK.showGameAd(activity, 3);
		assertNull(shownDialog());
		SDK.showGameAd(activity, 3, true);
		assertTrue(shownDialog() instanceof GameAdDialog);
	}

	@Test
	public void theGiftAdAsksThenOpensTheStore() throws Exception {
		AppActivity activity = TestServer.game();
		assertTrue(SDK.isGiftAdAvailable(activity));
		SDK.showGiftAd(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The store opens from the negative button, which is the accepting choice in this prompt.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nextStartedUrl().startsWith("market://details?id=com.example."));
	}

	@Test
	public void withEveryPrimaryAppInstalledThereIsNoGift() throws Exception {
		AppActivity activity = TestServer.game();
		// Installing both primary apps leaves nothing to offer, so there is no gift and no prompt.
		ConfigFlowTest.install("com.example.puzzle");
		ConfigFlowTest.install("com.example.racing");
		assertFalse(SDK.isGiftAdAvailable(activity));
		SDK.showGiftAd(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void fullScreenShowsAGameAdWhenTheFamilySwitchIsOn() throws Exception {
		AppActivity activity = TestServer.game();
		SDK.showFullScreen(activity);
		assertTrue(shownDialog() instanceof GameAdDialog);
	}

	@Test
	public void theDevAdPromotesTheFirstAppNotInstalled() throws Exception {
		// Of the dev list one,two, the first is installed, so the click goes to two's store page.
		AppActivity activity = TestServer.game("dev_ctrl={exe=1}{dev=com.example.one,com.example.two}{jump=999}");
		ConfigFlowTest.install("com.example.one");
		assertTrue(SDK.getDevAdSwitch());
		SDK.devAdClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.two", nextStartedUrl());
	}

	@Test
	public void withoutTheJumpTheDevAdFallsBackToAGameAd() throws Exception {
		// With jump=0 the click shows a game ad instead of opening a store page.
		TestServer.game("dev_ctrl={exe=1}{dev=com.example.one}{jump=0}");
		assertTrue(SDK.getDevAdSwitch());
		SDK.devAdClick();
		assertTrue(shownDialog() instanceof GameAdDialog);
	}

	@Test
	public void theProAdSwitchTakesTrueOnOrAPositiveNumber() throws Exception {
		TestServer server = TestServer.start();
		TestServer.game();
		MyApplication app = MyApplication.getInstance();
		// exe counts as on for "true", "ON" and "3", and as off for "0", "off" and the empty
		// string.
		for (String on : new String[] { "true", "ON", "3" }) {
			server.writeParams("dev_pro_ctrl={exe=" + on + "}{dev_pro=com.example.progame}");
			assertTrue(on, MarketUtils.checkDevProControl(app));
		}
		for (String off : new String[] { "0", "off", "" }) {
			server.writeParams("dev_pro_ctrl={exe=" + off + "}{dev_pro=com.example.progame}");
			assertFalse(off, MarketUtils.checkDevProControl(app));
		}
		server.writeParams("dev_pro_ctrl={exe=1}{dev_pro=com.example.progame}");
		assertTrue(SDK.getProAdSwitch());
		SDK.proAdClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.progame", nextStartedUrl());
		// Once the promoted app is installed the switch turns off.
		ConfigFlowTest.install("com.example.progame");
		assertFalse(SDK.getProAdSwitch());
	}

	@Test
	public void comingBackShowsAGameAdUnlessTurnedOff() throws Exception {
		TestServer.game();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		// The call skips only the next resume. The resume after it shows the game ad again.
		SDK.setResumeAdOffNextTime();
		controller.pause().resume();
		assertNull(shownDialog());
		controller.pause().resume();
		assertTrue(shownDialog() instanceof GameAdDialog);
	}

	@Test
	public void aBackPressRightAfterTheGamesIsSwallowed() throws Exception {
		AppActivity activity = TestServer.game();
		SDK.showGameAd(activity, 1, true);
		Dialog dialog = shownDialog();
		// A back press stamped just now makes the dialog refuse the key and stay open.
		ActivityHolder.lastBackTime = System.currentTimeMillis();
		assertFalse(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog.isShowing());
		// With the stamp cleared, a full down and up closes the dialog and sets lastBackTime to
		// -1.
		ActivityHolder.lastBackTime = 0;
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(-1, ActivityHolder.lastBackTime);
		assertFalse(dialog.isShowing());
	}

	@Test
	@Config(qualifiers = "w240dp-h400dp-mdpi")
	public void aNarrowScreenIsSmall() {
		// An activity is built in this 240dp × 400dp mdpi configuration before the check.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(SDK.isSmallScreen());
	}
}
