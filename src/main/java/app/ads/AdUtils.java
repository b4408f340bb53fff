package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.p.BaseApplication;

import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AdUtils {

	/**
	 * One online parameter; "" when it is absent.
	 */
	public static String getServerConfig(Context ctx, String name) {
		return UMGameAgent.getConfigParams(ctx, name);
	}

	/**
	 * An online parameter written as {key=value}{key=value}...
	 */
	public static Map<String, String> loadMap(Context ctx, String name) {
		return NativeAdManager.parseConfig(ctx, name);
	}

	public static boolean classExists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static String readMetaData(String key) {
		try {
			Context ctx = BaseApplication.getInstance();
			return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
			// Any failure, including an app with no metadata bundle, gives null.
			return null;
		}
	}

	public static boolean isAppInstalled(Context ctx, String pkg) {
		// Null or empty package names are never looked up.
		if (TextUtils.isEmpty(pkg)) {
			return false;
		}
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * 0 when the text is not a number.
	 */
	public static int toInt(String str) {
		// For example, "12" gives 12 and "-3" gives -3, while "1.5", null and "99999999999" give
		// 0.
		return isNumeric(str) ? Integer.parseInt(str) : 0;
	}

	/**
	 * Opens the url, or the fallback when nothing on the device handles the url.
	 */
	public static void openClick(Context ctx, String url, String fallbackUrl) {
		try {
			Intent intent = viewIntent(url);
			// The fallback is checked only when one is given. Without one, the url is started as
			// it is.
			if (!TextUtils.isEmpty(fallbackUrl) && intent.resolveActivity(ctx.getPackageManager()) == null) {
				intent = viewIntent(fallbackUrl);
			}
			ctx.startActivity(intent);
		} catch (Exception e) {
			// A failure, such as nothing handling the url, is printed and dropped.
			e.printStackTrace();
		}
	}

	/**
	 * Type 1 is a store link, opened in the store app when it is installed.
	 */
	public static void openLink(Context ctx, String url, int type) {
		try {
			Intent intent = viewIntent(url);
			// The store app is pinned only when installed; otherwise any handler may open the
			// link.
			if (type == 1 && isAppInstalled(ctx, MyApplication.marketPackageName)) {
				intent.setPackage(MyApplication.marketPackageName);
			}
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openAd(Context ctx, String packageName, int type) {
		openAd(ctx, packageName, type, null);
	}

	/**
	 * Opens the package's store page; the source goes along as the referrer.
	 */
	public static void openAd(Context ctx, String packageName, int type, String source) {
		String url = "market://details?id=" + packageName;
		if (!TextUtils.isEmpty(source)) {
			url += "&referrer=" + source;
		}
		openLink(ctx, url, type);
	}

	private static Intent viewIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a context that is not an activity start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap);
	}

	/**
	 * A downloaded image by its cache name; null when it is not there.
	 */
	public static Bitmap loadBitmap(String key) {
		File f = new File(MyApplication.netImageDir, key);
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	/**
	 * The cache name of a downloaded image: "img-" and the hash of the url's last segment.
	 */
	public static String cacheName(String url) {
		int slash = url.lastIndexOf('/');
		return "img-" + (slash > 0 ? url.substring(slash + 1) : url).hashCode();
	}

	/**
	 * count distinct numbers from min to max, in random order; null when the range is too small.
	 */
	public static int[] randomIndices(int min, int max, int count) {
		// For example, min 1, max 5, count 3 gives three of 1 to 5, while count 6 gives null and
		// count 0 an empty array.
		if (count > max - min + 1) {
			return null;
		}
		List<Integer> all = new ArrayList<Integer>();
		for (int i = min; i <= max; i++) {
			all.add(i);
		}
		Collections.shuffle(all);
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = all.get(i);
		}
		return result;
	}

	/**
	 * Slides a view in from the given distance below.
	 */
	public static Animation createAnimation(int duration, int distance) {
		// Moves from y = distance to y = 0, so a positive distance starts below the view's place.
		Animation anim = new TranslateAnimation(0, 0, distance, 0);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * Extracts the zip into dir and returns the names of the files, joined by ",".
	 */
	public static String unzip(File zip, File dir) throws IOException {
		StringBuilder names = new StringBuilder();
		ZipFile zf = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					// Directory entries only create folders and are left out of the names.
					out.mkdirs();
					continue;
				}
				// Parents are created even when the zip lists no directory entries.
				out.getParentFile().mkdirs();
				save(zf.getInputStream(entry), out);
				// For example, a.png then b.png gives "a.png,b.png".
				if (names.length() > 0) {
					names.append(',');
				}
				names.append(entry.getName());
			}
		} finally {
			// Closed even when an entry fails to extract.
			zf.close();
		}
		return names.toString();
	}

	/**
	 * Writes the stream to the file and closes both.
	 */
	static void save(InputStream in, File out) throws IOException {
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		} finally {
			// Both are closed even when reading fails, including the caller's input stream.
			os.close();
			in.close();
		}
	}
}
