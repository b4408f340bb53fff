package org.cocos2dx.cpp;

import app.ads.AdDialogInfo;
import app.ads.PushCampaign;
import app.ads.TestServer;

import co.garlara.sdk.MyApplication;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its host would, under Robolectric: MyApplication is created, then AppActivity
 * is created and resumed, with the ad server's stand-in on loopback. Prints the SDK's log and what
 * the SDK loaded. Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		// Prints what was logged before the stream is attached, so that no early line is lost.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("D/" + item.tag + ": " + item.msg);
		}
		// From here on, each log line goes to standard output as it is written.
		ShadowLog.stream = System.out;
		TestServer server = TestServer.start();
		Robolectric.buildActivity(AppActivity.class).setup();
		MyApplication app = MyApplication.getInstance();
		// Waits until primary ads and promotions have arrived and at least six images are saved.
		TestServer.await(() -> app.hasPrimaryAds() && !app.getPromotions().isEmpty()
				&& new File(MyApplication.netImageDir).list().length >= 6);
		// Either pick may be null, which is why the prints check for it.
		AdDialogInfo ad = app.pickPrimaryAd();
		PushCampaign push = app.pickAd();
		System.out.println("== primary ad: " + (ad == null ? null : ad.title));
		System.out.println("== push campaign: " + (push == null ? null : push.title));
		System.out.println("== promotion groups: " + app.getGroupOrder() + " " + app.getPromotions().size() + " apps");
		System.out.println("== images saved: " + Arrays.toString(new File(MyApplication.netImageDir).list()));
		server.stop();
	}
}
