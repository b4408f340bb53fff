/*
 * Tests of the push notifications. A MyReceiver broadcast picks a campaign, posts it, records it
 * in the "cfg" properties file, and sets the next alarm. Operator messages are tracked in the
 * "slen" history. PushCampaignNotifier.dispatch skips campaigns that have ended or whose app is
 * installed, downloads APK campaigns first, and can use the app's icon. read() and write() handle
 * properties files in gameConfigDir whose keys are timestamps and whose values are package names
 * or message ids. campaignsLoaded() clears both files and waits until an ad can be picked.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.MyReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms. The long literal keeps products like 11 × DAY from
	 * overflowing an int.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	static AlarmManager alarms() {
		return (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
	}

	static Properties read(String name) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(MyApplication.gameConfigDir, name))) {
			p.load(in);
		}
		return p;
	}

	/**
	 * Arguments alternate key and value. String.valueOf turns long timestamps into keys, and an
	 * odd count runs past the array's end.
	 */
	static void write(String name, Object... keysAndValues) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			p.setProperty(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
		}
		try (FileOutputStream os = new FileOutputStream(new File(MyApplication.gameConfigDir, name))) {
			p.store(os, "");
		}
	}

	static void campaignsLoaded() throws Exception {
		// Deleting both files keeps pushes recorded by earlier runs from blocking new ones.
		new File(MyApplication.gameConfigDir, "cfg").delete();
		new File(MyApplication.gameConfigDir, "slen").delete();
		TestServer.game();
		// minInterval is set to 0 after the game config loads, which sets it.
		AdConfig.minInterval = 0;
		assertTrue(TestServer.await(() -> MyApplication.getInstance().pickAd() != null));
	}

	@Test
	public void aBroadcastPostsTheCampaignRecordsItAndSetsTheNextAlarm() throws Exception {
		// With farm installed, racing is the only campaign left, so the ticker reads Turbo Racing
		// and cfg records racing.
		ConfigFlowTest.install("com.example.farm");
		campaignsLoaded();
		new MyReceiver().onReceive(MyApplication.getInstance(), new Intent());
		assertEquals(1, notifications().size());
		assertEquals("Turbo Racing", notifications().get(0).tickerText);
		assertTrue(read("cfg").containsValue("com.example.racing"));
		long next = shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime;
		// The next alarm must be at least PushScheduler.INTERVAL away, allowing one minute of
		// slack.
		assertTrue(next > System.currentTimeMillis() + PushScheduler.INTERVAL - 60000);
	}

	@Test
	public void afterTheSilenceTheOperatorPushShows() throws Exception {
		ConfigFlowTest.install("com.example.racing");
		campaignsLoaded();
		MyReceiver receiver = new MyReceiver();
		receiver.onReceive(MyApplication.getInstance(), new Intent());
		assertEquals("Happy Farm", notifications().get(0).tickerText);
		// The sleep makes the second broadcast run at a later millisecond than the first.
		Thread.sleep(2);
		receiver.onReceive(MyApplication.getInstance(), new Intent());
		// The second broadcast shows the operator message op1, titled "New levels", and records it
		// in slen.
		assertTrue(read("slen").containsValue("op1"));
		boolean op = false;
		for (Notification n : notifications()) {
			op |= "New levels".equals(n.extras.getString(Notification.EXTRA_TITLE));
		}
		assertTrue(op);
	}

	@Test
	public void offlineNothingHappens() throws Exception {
		campaignsLoaded();
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a broadcast posts nothing and schedules no alarm.
		shadowOf(cm).setActiveNetworkInfo(null);
		int alarmsSet = shadowOf(alarms()).getScheduledAlarms().size();
		new MyReceiver().onReceive(MyApplication.getInstance(), new Intent());
		assertTrue(notifications().isEmpty());
		assertEquals(alarmsSet, shadowOf(alarms()).getScheduledAlarms().size());
	}

	static PushCampaign apk(int id, String url) {
		PushCampaign push = new PushCampaign();
		push.id = id;
		// nanoTime makes the name unique, so each campaign's .apk file in netImageDir is its own.
		push.name = "apk" + System.nanoTime();
		push.packageName = "com.example.apk";
		push.title = "Apk game";
		push.imageUrl = "http://127.0.0.1/img/farm.png";
		push.type = PushCampaignNotifier.TYPE_REMOTE_PUSH;
		push.isApk = true;
		push.apkUrl = url;
		return push;
	}

	@Test
	public void thePushLayoutAndAnApkCampaignDownloadedFirst() throws Exception {
		campaignsLoaded();
		TestServer tls = TestServer.https();
		PushCampaign plain = apk(8, TestServer.current.base + "/img/farm.png");
		PushCampaign push = apk(9, tls.base + "/img/farm.png");
		new PushCampaignNotifier(MyApplication.getInstance()).dispatch(plain);
		new PushCampaignNotifier(MyApplication.getInstance()).dispatch(push);
		// Only the HTTPS campaign is downloaded and posted. The plain HTTP one leaves no .apk
		// file.
		assertTrue(TestServer.await(() -> notifications().size() == 1));
		assertEquals("Apk game", notifications().get(0).tickerText);
		assertTrue(new File(MyApplication.netImageDir, push.name + ".apk").exists());
		assertFalse(new File(MyApplication.netImageDir, plain.name + ".apk").exists());
		PushCampaign retried = apk(10, tls.base + "/img/none.apk");
		new PushCampaignNotifier(MyApplication.getInstance()).dispatch(retried);
		// A failed download leaves FALSE in downloading. Dispatching the same campaign with a
		// working URL then goes through.
		assertTrue(TestServer.await(() -> Boolean.FALSE.equals(PushCampaignNotifier.downloading.get(retried))));
		retried.apkUrl = tls.base + "/img/farm.png";
		new PushCampaignNotifier(MyApplication.getInstance()).dispatch(retried);
		assertTrue(TestServer.await(() -> notifications().size() == 2));
		tls.stop();
	}

	@Test
	public void aCampaignPastItsEndOrForAnInstalledAppIsNotShown() throws Exception {
		campaignsLoaded();
		PushCampaignNotifier notifier = new PushCampaignNotifier(MyApplication.getInstance());
		PushCampaign push = new PushCampaign();
		push.title = "Late";
		push.packageName = "com.example.other";
		push.imageUrl = "/x.png";
		// An end date of "000101" stops the campaign. It is cleared right after.
		AdConfig.endDate = "000101";
		notifier.dispatch(push);
		AdConfig.endDate = "";
		ConfigFlowTest.install("com.example.owned");
		// A campaign is held back when any of its packageNames is installed, and also when a
		// market URL names an installed app.
		push.packageNames = new String[] { "", "com.example.owned" };
		// onCreate is run again after the install, before the packageNames check.
		MyApplication.getInstance().onCreate();
		notifier.dispatch(push);
		push.packageNames = null;
		push.urls = new String[] { "market://details?id=com.example.owned" };
		notifier.dispatch(push);
		assertTrue(notifications().isEmpty());
		// Once the URL names an app that is not installed, exactly one notification is posted.
		push.urls = new String[] { "market://details?id=com.example.other" };
		notifier.dispatch(push);
		assertEquals(1, notifications().size());
	}

	@Test
	public void withEveryCampaignInstalledNothingShowsAndTheNextAlarmIsSet() throws Exception {
		campaignsLoaded();
		ConfigFlowTest.install("com.example.racing");
		ConfigFlowTest.install("com.example.farm");
		// ShadowAlarmManager.getNextScheduledAlarm removes the alarm it returns, so this loop
		// empties the schedule. The later check then sees only alarms set by the broadcast.
		while (shadowOf(alarms()).getNextScheduledAlarm() != null) {
		}
		new MyReceiver().onReceive(MyApplication.getInstance(), new Intent());
		assertTrue(notifications().isEmpty());
		assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
	}

	@Test
	public void aCampaignCanTakeTheAppsIcon() throws Exception {
		campaignsLoaded();
		PushCampaign push = new PushCampaign();
		push.title = "Own icon";
		push.packageName = "com.example.other";
		push.imageUrl = "/x.png";
		// iconType 3 makes the notification use the application's own icon.
		push.iconType = 3;
		new PushCampaignNotifier(MyApplication.getInstance()).dispatch(push);
		int icon = notifications().get(0).icon;
		assertNotEquals(0, icon);
		assertEquals(MyApplication.getInstance().getApplicationInfo().icon, icon);
		// A second id lets the next dispatch add a notification instead of replacing the first
		// one.
		push.id = 2;
		push.linkType = 1;
		new PushCampaignNotifier(MyApplication.getInstance()).dispatch(push);
		assertEquals(2, notifications().size());
	}

	@Test
	public void recentPushesAreTheLastMinutes() throws Exception {
		long now = System.currentTimeMillis();
		// The keys are now-1000, now-61000 and "x". Only "a", from the last minute, is returned.
		// The file keeps two entries, one of them the non-numeric key "x".
		write("cfg", now - 1000, "a", now - 61000, "b", "x", "c");
		assertEquals(Arrays.asList("a"), new MyReceiver().loadRecentPushes(MyApplication.getInstance()));
		Properties left = read("cfg");
		assertEquals(2, left.size());
		assertTrue(left.containsKey("x"));
	}

	@Test
	public void theHistoryForgetsAfterTenDays() throws Exception {
		// An entry 11 days old is forgotten, while one a day old is read back.
		write("slen", System.currentTimeMillis() - 11 * DAY, "op1");
		assertTrue(new PushHistory(MyApplication.getInstance()).readEntries(MyApplication.getInstance()).isEmpty());
		write("slen", System.currentTimeMillis() - DAY, "op1");
		PushHistory history = new PushHistory(MyApplication.getInstance());
		assertEquals(Arrays.asList("op1"), history.readEntries(MyApplication.getInstance()));
		// Fifty more reads must leave fewer than 25 extra descriptors open in /proc/self/fd, so
		// readEntries must not leak streams.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			history.readEntries(MyApplication.getInstance());
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 25);
	}

	@Test
	public void aShownMessageWaitsBeforeItRepeats() throws Exception {
		TestServer server = TestServer.start();
		PushManager manager = new PushManager(MyApplication.getInstance());
		// With op1 shown once a day ago, nothing is picked. Shown once four days ago, op1 comes
		// back.
		write("slen", System.currentTimeMillis() - DAY, "op1");
		assertNull(manager.pickPushMessage());
		write("slen", System.currentTimeMillis() - 4 * DAY, "op1");
		assertEquals("New levels", manager.pickPushMessage().title);
		// Two shows at four and five days ago still block op1. Two shows at six and seven days ago
		// let it through.
		write("slen", System.currentTimeMillis() - 4 * DAY, "op1", System.currentTimeMillis() - 5 * DAY, "op1");
		assertNull(manager.pickPushMessage());
		write("slen", System.currentTimeMillis() - 6 * DAY, "op1", System.currentTimeMillis() - 7 * DAY, "op1");
		assertEquals("op1", manager.pickPushMessage().id);
		server.writeParams("op_push={id=op1}{type=op}{pname=com.example.op}{title=New levels}");
		// Once the operator message's own app is installed, a campaign app is picked in its place:
		// Turbo Racing or Happy Farm.
		ConfigFlowTest.install("com.example.op");
		campaignsLoaded();
		server.writeParams("op_push={id=op1}{type=op}{pname=com.example.op}{title=New levels}");
		write("slen", System.currentTimeMillis() - DAY, "op2");
		PushMessage replaced = manager.pickPushMessage();
		assertTrue(replaced.pname.startsWith("com.example."));
		assertTrue(Arrays.asList("Turbo Racing", "Happy Farm").contains(replaced.title));
	}
}
