package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import co.garlara.sdk.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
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
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(MyApplication.getVersion().getPackageManager()).installPackage(info);
	}

	@Test
	public void onlineParametersLoadTheServedData() throws Exception {
		TestServer.game();
		MyApplication app = MyApplication.getVersion();
		assertEquals("1.0", app.getConfig().getVersion());
		assertTrue(Arrays.asList(app.getConfig().getFileList().split(",")).contains("config.json"));
		assertTrue(new File(MyApplication.netImageDir, AdUtils.cacheName("http://x/img/puzzle_ad.png")).exists());
		assertEquals(Arrays.asList("Hot Games", "New Games"), app.getGroupOrder());
		assertEquals("Puzzle Quest", app.getPromotionGroups().get("Hot Games").get(0).title);
		assertTrue(TestServer.await(() -> app.pickAd() != null));
		assertEquals("admob-native", AdConfig.nativeAdmobId);
		assertEquals("vungle-app", AdConfig.vungleId);
		assertEquals("im-native", AdConfig.inmobiIds[3]);
		assertTrue(AdConfig.familyEnabled);
	}

	@Test
	public void aParameterMapTakesEachBracedPair() throws Exception {
		TestServer.start("x={a=1}{ b = two }{novalue}{=3}{c=4");
		Map<String, String> map = AdUtils.loadMap(MyApplication.getVersion(), "x");
		assertEquals(2, map.size());
		assertEquals("1", map.get("a"));
		assertEquals("two", map.get("b"));
		assertTrue(AdUtils.loadMap(MyApplication.getVersion(), "absent").isEmpty());
	}

	@Test
	public void unzipListsTheFilesItWrote() throws Exception {
		File zip = File.createTempFile("data", ".zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "a.json", "dir/", "dir/b.png" }) {
				zos.putNextEntry(new ZipEntry(name));
				zos.closeEntry();
			}
		}
		File dir = new File(zip.getParentFile(), "unzipped" + System.nanoTime());
		assertEquals("a.json,dir/b.png", AdUtils.unzip(zip, dir));
		assertTrue(new File(dir, "dir/b.png").exists());
	}

	@Test
	public void promotionsSkipInstalledAppsAndKeepTheJsonOrder() {
		install("com.example.b");
		MyApplication.getVersion().loadPromotionConfig("{\"Zed\":[{\"pname\":\"com.example.a\",\"name\":\"A\"},"
				+ "{\"pname\":\"com.example.b\",\"name\":\"B\"}],\"Alpha\":[{\"action\":\"market://details?id=com.example.c\",\"market\":\"1\"}]}");
		MyApplication app = MyApplication.getVersion();
		assertEquals(Arrays.asList("Zed", "Alpha"), app.getGroupOrder());
		assertEquals(1, app.getPromotionGroups().get("Zed").size());
		assertEquals("A", app.getPromotionGroups().get("Zed").get(0).title);
		AdItem c = app.getPromotionGroups().get("Alpha").get(0);
		assertEquals("com.example.c", c.pname);
		assertEquals(1, c.market);
		MyApplication.getVersion().loadPromotionConfig("{\"Zed\":[{\"pname\":\"com.example.a\"}]}");
		assertEquals(2, app.getPromotions().size());
	}

	@Test
	public void anExcludedLocaleDropsItsPrimaryAd() throws Exception {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			TestServer.game();
			for (int i = 0; i < 20; i++) {
				assertEquals("com.example.puzzle", MyApplication.getVersion().pickPrimaryAd().packageName);
			}
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void picksSkipInstalledAndExcludedApps() throws Exception {
		TestServer.game();
		MyApplication app = MyApplication.getVersion();
		assertTrue(TestServer.await(() -> app.pickAd() != null));
		Set<String> picked = new HashSet<String>();
		for (int i = 0; i < 50; i++) {
			picked.add(app.pickAd().packageName);
			assertEquals("com.example.farm", app.pickAdExcluding(Arrays.asList("com.example.racing")).packageName);
		}
		assertEquals(2, picked.size());
		install("com.example.farm");
		install("com.example.puzzle");
		for (int i = 0; i < 20; i++) {
			assertEquals("com.example.racing", app.pickAd().packageName);
			assertEquals("com.example.racing", app.pickPrimaryAd().packageName);
		}
		install("com.example.racing");
		assertNull(app.pickAd());
		assertNull(app.pickPrimaryAd());
	}

	@Test
	public void aLostFileIsFetchedAgain() throws Exception {
		TestServer.game();
		MyApplication app = MyApplication.getVersion();
		File lost = app.getFileStreamPath("ad_racing.json");
		assertTrue(lost.delete());
		app.checkLocalFiles();
		assertTrue(TestServer.await(lost::exists));
		assertFalse(app.getFileStreamPath("zipdata.zip").exists());
	}
}
