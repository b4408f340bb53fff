/*
 * Keeps one app-wide instance that, in the main process only, records the installed package names
 * at startup and turns a promotion JSON config into ad items grouped by key. loadPromotionConfig
 * parses the text and sorts the group keys by where each first appears in it. It builds an AdItem
 * for each array entry and keeps only the entries whose package the package manager cannot find.
 * Each kept item goes both into its group and into the flat promotions list. getInstance returns
 * null until onCreate has run in the main process.
 */
package co.garlara.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import co.garlara.sdk.p.BaseApplication;
import co.garlara.sdk.utility.json.JSONArray;
import co.garlara.sdk.utility.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ads.AdItem;
import app.ads.JsonParser;


public class MyApplication extends BaseApplication {
	private List<AdItem> promotions;
	private Map<String, String> installedPackages;
	private Map<String, List<AdItem>> promotionGroups;
	private static MyApplication instance;
	public static String netImageDir = Environment.getExternalStorageDirectory()
			.getPath() + "/netimages";
	public static String marketPackageName = "com.android.vending";
	public static Map<String, Boolean> packageCache = new HashMap<String, Boolean>();
	public static String gameConfigDir = Environment
			.getExternalStorageDirectory().getPath() + "/gamecfg";

	private List<String> groupOrder;

	/**
	 * Both paths are fixed once, when the class loads, and each new instance calls mkdirs on them
	 * again. The resulting flags are false when a directory already exists, so they do not show
	 * whether it is usable.
	 */
	boolean netImageDirCreated = new File(netImageDir).mkdirs();
	boolean gameConfigDirCreated =  new File(gameConfigDir).mkdirs();

	public static MyApplication getInstance() {
		return instance;
	}

	private static String findProcessName(Context context, int pid) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> rap = mActivityManager
				.getRunningAppProcesses();
		if (rap != null) {
			for (ActivityManager.RunningAppProcessInfo process : rap) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		}
		return null;
	}

	/**
	 * A process is main only when its resolved name equals the package name, so a pid with no
	 * matching running-process entry also counts as not main.
	 */
	private static boolean isMainProcess(Application context) {
		int pid = android.os.Process.myPid();
		String processName = findProcessName(context, pid);
		return processName != null
				&& processName.equals(context.getPackageName());
	}

	/**
	 * Runs only from onCreate in the main process, so in any other process these collections stay
	 * null and the getters return null.
	 */
	private void initFields() {
		installedPackages = new HashMap<String, String>();
		promotionGroups = new LinkedHashMap<String, List<AdItem>>();
		promotions = new ArrayList<AdItem>();
		groupOrder = new ArrayList<String>();
	}

	public List<String> getGroupOrder() {
		return groupOrder;
	}

	public Map<String, List<AdItem>> getPromotionGroups() {
		return promotionGroups;
	}

	/**
	 * Linear scan that returns the first item whose pname equals the argument. Returns null for a
	 * null or empty list or when nothing matches; pname itself must be non-null.
	 */
	public AdItem findPromotion(String pname) {
		if (promotions != null && promotions.size() > 0) {
			for (AdItem promotion : promotions) {
				if (pname.equals(promotion.pname))
					return promotion;
			}
		}
		return null;
	}

	/**
	 * Expects an object that maps each group key to an array of objects with string fields action,
	 * name, pname, market, icon and desc. Any parse or cast failure is swallowed and leaves
	 * whatever was built up to that point. The group map is emptied first, but the flat list is
	 * not; it only gains items it does not already contain.
	 */
	public synchronized void loadPromotionConfig(String json) {
		try {
			final JSONObject jobj = (JSONObject) new JsonParser().parse(json);
			instance.getPromotionGroups().clear();
			if (jobj != null) {
				Iterator<?> it = jobj.keySet().iterator();
				List<String> tmp = new ArrayList<String>();
				while (it.hasNext()) {
					String key = (String) it.next();
					if (key == null || key.trim().length() == 0) {
						it.remove();
						continue;
					}
					tmp.add(key);
				}
				// keep the groups in the order they appear in the JSON text
				Collections.sort(tmp, new Comparator<String>() {
					// Orders keys by the index of the quoted key plus a colon in the raw text. For
					// {"b":[],"a":[]}, b is found at 1 and a further on, so b sorts first. A key
					// written with a space before its colon is not found, gets -1, and sorts ahead
					// of every found key.
					private int compareKeys(String k1, String k2) {
						String ka = '"' + k1 + '"' + ':';
						String kb = '"' + k2 + '"' + ':';
						return json.indexOf(ka) - json.indexOf(kb);
					}

					@Override
					public int compare(String k1, String k2) {
						return compareKeys(k1, k2);
					}
				});
				if (tmp.size() > 0) {
					groupOrder = tmp;
					for (int i = 0; i < groupOrder.size(); i++) {
						final JSONArray jarr = (JSONArray) jobj.get(groupOrder
								.get(i));
						if (jarr != null && jarr.size() > 0) {
							for (int j = 0; j < jarr.size(); j++) {
								final JSONObject item = (JSONObject) jarr.get(j);
								AdItem ai = new AdItem();
								ai.action = (String) item.get("action");
								ai.title = (String) item.get("name");
								ai.pname = (String) item.get("pname");
								// Leaves market at the AdItem default when the field is missing or
								// non-numeric, or when it is a JSON number, because the String
								// cast then fails.
								try {
									ai.market = Integer.parseInt((String) item
											.get("market"));
								} catch (Exception e) {

								}
								if (TextUtils.isEmpty(ai.pname)
										&& ai.action != null
										&& ai.action
												.startsWith("market://details?id=")) {
									ai.pname = ai.action
											.substring("market://details?id="
													.length());
								}
								// only promote apps that are not installed
								try {
									// getPackageInfo throws for a package that is not installed,
									// so an item is kept only inside the catch.
									getPackageManager().getPackageInfo(
											ai.pname, 0);
								} catch (Exception e) {
									ai.imageUrl = (String) item.get("icon");
									ai.description = (String) item.get("desc");
									addPromotion(groupOrder.get(i), ai);
									if (!promotions.contains(ai)) {
										promotions.add(ai);
									}
								}
							} // end for j
						} // end if
					} // end for i
				} // end if
			} // end if
		} catch (Exception e) {
		}
	}

	/**
	 * Appends to the list for sortId and creates that list on first use; null items are ignored.
	 * Because the map is a LinkedHashMap, groups keep the order in which they first receive an
	 * item.
	 */
	public void addPromotion(String sortId, AdItem ai) {
		if (ai != null) {
			if (!promotionGroups.containsKey(sortId)) {
				List<AdItem> group = new ArrayList<AdItem>();
				group.add(ai);
				promotionGroups.put(sortId, group);
			} else {
				promotionGroups.get(sortId).add(ai);
			}
		}
	}

	/**
	 * Answers from the snapshot taken in onCreate, so packages installed or removed later are not
	 * reflected.
	 */
	public boolean isPackageInstalled(String pkg) {
		return installedPackages.get(pkg) != null;
	}

	public List<AdItem> getPromotions() {
		return promotions;
	}

	@Override
	public void onCreate() {
		if (isMainProcess(this)) {
			super.onCreate();
			initFields();
			instance = this;
			List<PackageInfo> pis = getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < pis.size(); i++) {
				PackageInfo pi = pis.get(i);
				installedPackages.put(pi.packageName, pi.packageName);
			}
		}
		
	}

}
