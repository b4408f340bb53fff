/*
 * Tests of the app starting under Robolectric. They cover the application instance, which activity
 * ActivityHolder tracks, screen metrics and banner size from AdSize, resource lookup by name
 * through ResourceHelper, and the defaults of a new ConfigStore.
 */
package co.garlara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.ads.ActivityHolder;
import app.ads.ConfigStore;
import app.ads.ResourceHelper;

import co.garlara.sdk.ads.AdSize;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void appStartsAndTheActivityRunsThroughTheSdk() {
		// getInstance returns the same object that Robolectric created as the application.
		assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// setup runs create, start and resume, and that registers the activity as the current one.
		assertSame(activity, ActivityHolder.currentActivity);
		// Width in pixels divided by density gives the width in dp, which is 320 under the default
		// qualifiers.
		assertEquals(320, (int) (AdSize.getScreenWidth() / AdSize.getDensity()));
		// The activity passes its resume on to the SDK, which logs it.
		assertTrue(ShadowLog.getLogsForTag("SDK").stream().anyMatch(l -> l.msg.equals("onResume")));
	}

	@Test
	public void everyResourceTheCodeNamesResolves() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Every drawable name the code uses must resolve. 0 means not found, and the name is the
		// assertion message so a failure says which name.
		String[] drawables = { "pptp_more_title", "pptp_more_text", "pptp_banner_more", "pptp_push_five_star",
				"pptp_more_icon", "pptp_app_title_exit", "pptp_dialog_background", "pptp_dialog_itembg",
				"pptp_dialog_five_stars", "pptp_dialog_de_new", "pptp_dialog_de_hot", "pptp_dialog_de_free",
				"pptp_button_ok", "pptp_button_no", "pptp_button_more", "pptp_button_get", "pptp_button_free" };
		for (String name : drawables) {
			assertNotEquals(name, 0, ResourceHelper.getResourceId(ctx, name));
		}
		// Numbered sets: pptp_dialog_f_0 to _5 and pptp_button_x_0 to _3.
		for (int i = 0; i < 6; i++) {
			assertNotEquals(0, ResourceHelper.getResourceId(ctx, "pptp_dialog_f_" + i));
		}
		for (int i = 0; i < 4; i++) {
			assertNotEquals(0, ResourceHelper.getResourceId(ctx, "pptp_button_x_" + i));
		}
		assertNotEquals(0, ResourceHelper.getStyleId(ctx, "dialog_splash"));
		assertNotEquals(0, ResourceHelper.getLayoutId(ctx, "pptp_notification"));
		assertNotEquals(0, ResourceHelper.getLayoutId(ctx, "pptp_push_notify"));
		for (String id : new String[] { "tv_name", "tv_explain", "iv_icon", "textView" }) {
			assertNotEquals(id, 0, ResourceHelper.getViewId(ctx, id));
		}
		// A null or unknown name gives 0 rather than throwing.
		assertEquals(0, ResourceHelper.getResourceId(ctx, null));
		assertEquals(0, ResourceHelper.getResourceId(ctx, "no_such_picture"));
		// Lookups then go to the "android" package, which has no pptp_more_icon, so the result is
		// 0. The package name is set back to null so the override does not stay for later tests.
		ActivityHolder.setResourcePackageName("android");
		assertEquals(0, ResourceHelper.getResourceId(ctx, "pptp_more_icon"));
		ActivityHolder.setResourcePackageName(null);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void aWideScreenGetsTheWidestBanner() {
		// The activity is built but not set up; init only needs its screen metrics. Under an 800dp
		// by 480dp screen, the 728 banner is chosen, the screen counts as landscape and the device
		// still counts as a phone.
		AdSize.init(Robolectric.buildActivity(AppActivity.class).get());
		assertEquals(AdSize.AdBannerSize.ADSIZE_UNIT_728, AdSize.getBannerSize());
		assertTrue(AdSize.isLandscape());
		assertTrue(AdSize.isPhone());
	}

	@Test
	public void aNewStoreHasItsDefaults() {
		// A store over the application context. With nothing saved, the version is "0.0" and the
		// silence start is -1. The first start time is set to a positive time, and the last show
		// time starts equal to it.
		ConfigStore store = new ConfigStore(RuntimeEnvironment.getApplication());
		assertEquals("0.0", store.getVersion());
		assertEquals(-1L, store.getSilenceStart());
		assertTrue(store.getFirstStartTime() > 0);
		assertEquals(store.getFirstStartTime(), store.getLastShowTime());
	}
}
