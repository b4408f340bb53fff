/*
 * Robolectric tests of the SDK's configuration flow. They cover online parameters, the data zip
 * that gets unpacked, the promotion groups and ad lists built from that data, and the pickers that
 * choose an ad while skipping installed or excluded apps. Most tests call TestServer.game() first
 * and then check what MyApplication and AdConfig hold. install() adds packages to the shadow
 * package manager so the installed-app filters have something to skip. list() reads the
 * application's ad lists by reflection. Results that arrive later are polled with TestServer.await
 * before any assertion.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.p.BaseApplication;

import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigFlowTest {
	/**
	 * Registers a PackageInfo carrying only the package name. The tests below show this is enough
	 * for the SDK to treat the app as installed.
	 */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(MyApplication.getInstance().getPackageManager()).installPackage(info);
	}

	/**
	 * One of the application's ad lists, which the SDK keeps to itself.
	 */
	@SuppressWarnings("unchecked")
	static <T> List<T> list(String name) throws Exception {
		// getDeclaredField only sees fields declared on BaseApplication itself, so name must be
		// one of them. setAccessible lets the read succeed even when the field is not public. The
		// cast is unchecked, so a wrong T only fails where an element is used.
		Field field = BaseApplication.class.getDeclaredField(name);
		field.setAccessible(true);
		return (List<T>) field.get(MyApplication.getInstance());
	}

	@Test
	public void onlineParametersLoadTheServedData() throws Exception {
		TestServer.game();
		MyApplication app = MyApplication.getInstance();
		assertEquals("1.0", app.getConfig().getVersion());
		// The file list is one comma-joined string, so it is split before checking that
		// config.json is a whole entry.
		assertTrue(Arrays.asList(app.getConfig().getFileList().split(",")).contains("config.json"));
		// The ad picture must already be cached in netImageDir under the file name
		// AdUtils.cacheName derives from its URL.
		assertTrue(new File(MyApplication.netImageDir, AdUtils.cacheName("http://x/img/puzzle_ad.png")).exists());
		assertEquals(Arrays.asList("Hot Games", "New Games"), app.getGroupOrder());
		assertEquals("Puzzle Quest", app.getPromotionGroups().get("Hot Games").get(0).title);
		// pickAd only returns an ad once loading has finished, so the result is polled rather than
		// asserted at once.
		assertTrue(TestServer.await(() -> app.pickAd() != null));
		assertEquals("admob-native", AdConfig.nativeAdmobId);
		assertEquals("vungle-app", AdConfig.vungleId);
		assertEquals("im-native", AdConfig.inmobiIds[3]);
		assertTrue(AdConfig.familyEnabled);
	}

	@Test
	public void aParameterMapTakesEachBracedPair() throws Exception {
		// Of "{a=1}{ b = two }{novalue}{=3}{c=4" only a and b survive, so the size is 2. Spaces
		// around the key and value of b are trimmed. "{novalue}" has no '=', "{=3}" has an empty
		// key, and "{c=4" is never closed.
		TestServer.start("x={a=1}{ b = two }{novalue}{=3}{c=4");
		Map<String, String> map = AdUtils.loadMap(MyApplication.getInstance(), "x");
		assertEquals(2, map.size());
		assertEquals("1", map.get("a"));
		assertEquals("two", map.get("b"));
		// A parameter that is not served yields an empty map, not null.
		assertTrue(AdUtils.loadMap(MyApplication.getInstance(), "absent").isEmpty());
	}

	@Test
	public void unzipListsTheFilesItWrote() throws Exception {
		File zip = File.createTempFile("data", ".zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// The archive holds a file, a bare directory entry and a file inside that directory,
			// all empty.
			for (String name : new String[] { "a.json", "dir/", "dir/b.png" }) {
				zos.putNextEntry(new ZipEntry(name));
				zos.closeEntry();
			}
		}
		// The nanoTime suffix gives each run a fresh directory, so output left by an earlier run
		// cannot make the exists check pass.
		File dir = new File(zip.getParentFile(), "unzipped" + System.nanoTime());
		// Only files are listed, comma-joined in entry order, so the "dir/" entry does not appear
		// in "a.json,dir/b.png".
		assertEquals("a.json,dir/b.png", AdUtils.unzip(zip, dir));
		assertTrue(new File(dir, "dir/b.png").exists());
	}

	@Test
	public void promotionsSkipInstalledAppsAndKeepTheJsonOrder() {
		// com.example.b is installed before the config loads, so the Zed group keeps only A.
		install("com.example.b");
		MyApplication.getInstance().loadPromotionConfig("{\"Zed\":[{\"pname\":\"com.example.a\",\"name\":\"A\"},"
				+ "{\"pname\":\"com.example.b\",\"name\":\"B\"}],\"Alpha\":[{\"action\":\"market://details?id=com.example.c\",\"market\":\"1\"}]}");
		MyApplication app = MyApplication.getInstance();
		// Group order follows the JSON, with Zed before Alpha, not alphabetical order.
		assertEquals(Arrays.asList("Zed", "Alpha"), app.getGroupOrder());
		assertEquals(1, app.getPromotionGroups().get("Zed").size());
		assertEquals("A", app.getPromotionGroups().get("Zed").get(0).title);
		AdItem c = app.getPromotionGroups().get("Alpha").get(0);
		// Alpha's item has no pname, so its package is taken from the id in its market action, and
		// "market":"1" becomes the int 1.
		assertEquals("com.example.c", c.pname);
		assertEquals(1, c.market);
		// After a second load holding a single item, getPromotions still reports two entries.
		MyApplication.getInstance().loadPromotionConfig("{\"Zed\":[{\"pname\":\"com.example.a\"}]}");
		assertEquals(2, app.getPromotions().size());
	}

	@Test
	public void anExcludedLocaleDropsItsPrimaryAd() throws Exception {
		Locale before = Locale.getDefault();
		// The default locale is JVM-wide, so it is switched to China here and restored in finally
		// to keep later tests unaffected.
		Locale.setDefault(Locale.CHINA);
		try {
			TestServer.game();
			// Twenty tries under this locale must always return the puzzle app as the primary ad.
			for (int i = 0; i < 20; i++) {
				assertEquals("com.example.puzzle", MyApplication.getInstance().pickPrimaryAd().packageName);
			}
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void picksSkipInstalledAndExcludedApps() throws Exception {
		TestServer.game();
		MyApplication app = MyApplication.getInstance();
		assertTrue(TestServer.await(() -> app.pickAd() != null));
		Set<String> picked = new HashSet<String>();
		// Across 50 random picks exactly two packages turn up. Excluding racing must leave farm
		// every time.
		for (int i = 0; i < 50; i++) {
			picked.add(app.pickAd().packageName);
			assertEquals("com.example.farm", app.pickAdExcluding(Arrays.asList("com.example.racing")).packageName);
		}
		assertEquals(2, picked.size());
		install("com.example.farm");
		install("com.example.puzzle");
		// With farm and puzzle installed, racing is the only candidate for both pickers. Once
		// racing is installed too, both return null.
		for (int i = 0; i < 20; i++) {
			assertEquals("com.example.racing", app.pickAd().packageName);
			assertEquals("com.example.racing", app.pickPrimaryAd().packageName);
		}
		install("com.example.racing");
		assertNull(app.pickAd());
		assertNull(app.pickPrimaryAd());
	}

	@Test
	public void anAdFileThatGivesNoAdTakesItsAppOutOfThePick() throws Exception {
		TestServer.game();
		MyApplication app = MyApplication.getInstance();
		List<AppEntry> primaryApps = list("primaryApps");
		List<AppEntry> pushApps = list("secondaryApps");
		List<PushCampaign> pushes = list("secondaryAds");
		assertTrue(TestServer.await(() -> pushes.size() == 2));
		for (String name : new String[] { "ad_puzzle.json", "push_racing.json" }) {
			// A lone "{" is unparseable JSON, so the puzzle ad file and the racing push file each
			// give no ad on the next load.
			try (FileOutputStream os = new FileOutputStream(app.getFileStreamPath(name))) {
				os.write("{".getBytes());
			}
		}
		// configReady is cleared first so await can tell that the reload has finished, rather than
		// seeing the earlier load's flag.
		AdConfig.configReady = false;
		app.loadRemote("config.json", false);
		assertTrue(TestServer.await(() -> AdConfig.configReady && pushes.size() == 1));
		// Each list drops from two entries to one. The picks then fall to the apps that remain:
		// racing as primary, farm for pickAd.
		assertEquals(1, primaryApps.size());
		assertEquals(1, pushApps.size());
		for (int i = 0; i < 20; i++) {
			assertEquals("com.example.racing", app.pickPrimaryAd().packageName);
			assertEquals("com.example.farm", app.pickAd().packageName);
		}
	}

	@Test
	public void severalTagsScaleAWeightOnce() throws Exception {
		TestServer.game("ad_ctrl={do_push=1}{ad_delay=0}{stickeez=on}{tag=puzzle,casual}");
		List<AppEntry> apps = list("primaryApps");
		assertEquals("com.example.puzzle", apps.get(0).packageName);
		// With two tags in the parameter, the puzzle entry's weight is expected at 60 × 3 = 180,
		// scaled a single time. The second entry keeps 40.
		assertEquals(60 * 3, apps.get(0).weight);
		assertEquals(40, apps.get(1).weight);
	}

	@Test
	public void aFailedDataDownloadIsTriedAgainNextTime() throws Exception {
		TestServer server = TestServer.start();
		MyApplication app = MyApplication.getInstance();
		server.writeParams("en_server={version=2.0}{zip=" + server.base + "/missing.zip}");
		// The zip URL points at a missing file, so the version must stay "0.0"; recording 2.0 here
		// would stop the next update from downloading.
		UMGameAgent.updateOnlineConfig(app);
		assertEquals("0.0", app.getConfig().getVersion());
		server.writeParams("en_server={version=2.0}{zip=" + server.base + "/data.zip}");
		UMGameAgent.updateOnlineConfig(app);
		// The same version served with a zip that exists is downloaded on the next update, and it
		// brings config.json.
		assertTrue(TestServer.await(() -> "2.0".equals(app.getConfig().getVersion())));
		assertTrue(app.getFileStreamPath("config.json").exists());
		server.stop();
	}

	@Test
	public void aLostFileIsFetchedAgain() throws Exception {
		TestServer.game();
		MyApplication app = MyApplication.getInstance();
		File lost = app.getFileStreamPath("ad_racing.json");
		// delete() is asserted so the test proves the file existed before checkLocalFiles has to
		// refetch it.
		assertTrue(lost.delete());
		app.checkLocalFiles();
		assertTrue(TestServer.await(lost::exists));
		// The downloaded archive is not left in the files directory after the refetch.
		assertFalse(app.getFileStreamPath("zipdata.zip").exists());
	}
}
