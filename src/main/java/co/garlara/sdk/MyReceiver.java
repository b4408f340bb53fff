/*
 * Handles a broadcast and does nothing but log when the device is offline. When online, it
 * refreshes the UMGameAgent online config and reads the ad_ctrl and silence_done maps. From these
 * it decides whether to show a silence-period notification and whether to dispatch a push
 * campaign. A push needs do_push switched on and more than AdConfig.pushDelay ms since the last
 * shown time, and campaigns named in the recent-push file are excluded. PushScheduler.schedule is
 * called at the end of each online run that does not throw; every exception is swallowed.
 */
package co.garlara.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.garlara.sdk.p.BaseApplication;

import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import app.ads.AdConfig;
import app.ads.AdLogger;
import app.ads.AdUtils;
import app.ads.PushCampaign;
import app.ads.PushCampaignNotifier;
import app.ads.PushManager;
import app.ads.PushNotifier;
import app.ads.PushScheduler;

public class MyReceiver extends BroadcastReceiver {

	static boolean registered = false;

	/**
	 * Reads the cfg properties file under gameConfigDir, whose keys are millisecond timestamps and
	 * whose values are names. It returns the values at most 60 s old and rewrites the file without
	 * the older entries. For example, at now=1,000,000 the key 950,000 (50 s old) is returned and
	 * 930,000 (70 s old) is dropped. Non-numeric keys are skipped but kept in the file. With no
	 * file it returns an empty list.
	 */
	public List<String> loadRecentPushes(Context context) {
		List<String> moreGamesNames = new ArrayList<String>();
		final File pushRecordFile = new File(MyApplication.gameConfigDir
				+ File.separator + "cfg");
		if (pushRecordFile.exists()) {
			InputStream is = null;
			Properties prop = null;
			try {
				is = new FileInputStream(pushRecordFile);
				prop = new Properties();
				prop.load(is);
				is.close();
			} catch (Exception e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {

					}
				}
			}
			if (prop != null) {
				Set<Object> keys = prop.keySet();
				if (keys != null) {
					// iterate over a copy so stale entries can be removed
					for (Object key : new ArrayList<Object>(keys)) {
						try {
							long pushTimestamp = Long.parseLong(key.toString());
							if (System.currentTimeMillis() - pushTimestamp <= 60 * 1000L) {
								moreGamesNames.add(prop
										.getProperty(key.toString()));
							} else {
								prop.remove(key);
							}
						} catch (Exception e) {
							continue;
						}
					}
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(pushRecordFile);
					prop.store(fos, "");
				} catch (Exception e) {

				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {

						}
					}
				}
			}
		}
		return moreGamesNames;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			boolean isOnline = AdUtils.isOnline(context);
			if (!isOnline) { // 如果为离线状态,则没有必要继续进行推送
				AdLogger.log("NET_UN", "Receiver");
			} else {
				// 检查友盟参数配置表是否发生修改
				UMGameAgent.updateOnlineConfig(context);
				// getInstance is set only by onCreate in the main process. Anywhere else app is
				// null, and its first use throws into the outer catch.
				final MyApplication app = MyApplication.getInstance();
				long now = System.currentTimeMillis();
				long lastPush = app.getConfig().getLastShowTime();

				Map<String, String> dev = AdUtils.loadMap(context,
						"ad_ctrl");
				// 通过友盟修改推送开关
				String dopush = dev.get("do_push");
				// The values true or on in any case, or exactly 1, enable pushing. A missing or
				// other value leaves pushing off.
				boolean isDoPush = false;
				if (dopush != null) {
					if ("true".equalsIgnoreCase(dopush)
							|| "on".equalsIgnoreCase(dopush)
							|| "1".equals(dopush)) {
						isDoPush = true;
					}
				}

				// check ad_delay
				if (dev != null && dev.size() > 0) {
					// For example, "30" sets pushDelay to 30,000 ms. pushDelay is static, so a
					// non-numeric value leaves the previous delay in place for this and later
					// broadcasts.
					if (dev.get("ad_delay") != null) {
						String str_delay = dev.get("ad_delay");
						try {
							// 单位换成毫秒
							AdConfig.pushDelay = Integer.parseInt(str_delay) * 1000;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				PushManager pushManager = new PushManager(context);
				pushManager.cacheImages();
				// check silence period
				Map<String, String> silenceMap = AdUtils.loadMap(context,
						"silence_done");
				long slen = 10 * 24 * 3600 * 1000L; // default 10 days delay
				if (silenceMap.get("slen_day") != null) {
					String slen_day = silenceMap.get("slen_day");
					try {
						// Replaces the 10-day default; for example, "3" gives 3 × 86,400,000 =
						// 259,200,000 ms.
						slen = Integer.parseInt(slen_day) * 24 * 3600 * 1000L;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				long silenceStart = BaseApplication.getInstance().getConfig()
						.getSilenceStart();
				// -1 means no silence period has begun, so the first online run only starts one.
				// The notifier can show only on a later run, once more than slen has passed and
				// silence_done has a push value other than 0.
				if (silenceStart != -1L) {
					if (System.currentTimeMillis() - silenceStart > slen) {
						if (silenceMap.get("push") != null
								&& !silenceMap.get("push").equalsIgnoreCase("0")) {
							PushNotifier pn = new PushNotifier(context);
							pn.show();
						}
					}
				} else {
					BaseApplication.getInstance().getConfig().startSilence();
				}
				// do push
				if (isDoPush) {
					AdLogger.log("Start push ... ", "push");
					// Needs a recorded last show time above 0 and a gap strictly greater than
					// pushDelay. With a pushDelay of 30,000, a show 40 s ago passes, while one 20
					// s ago logs DP_DELAY.
					if (lastPush > 0
							&& (now - lastPush) > AdConfig.pushDelay) {
						List<String> recentPushes = loadRecentPushes(context);

						PushCampaign pushCampaign = null;
						// Names pushed within the last minute go to pickAdExcluding; otherwise
						// pickAd is used. A null pick logs DP_FILTER.
						if (recentPushes != null && recentPushes.size() > 0) {
							AdLogger.log("push filter list" + recentPushes.size(), "push");
							pushCampaign = app.pickAdExcluding(recentPushes);
						} else {
							pushCampaign = app.pickAd();
						}
						if (pushCampaign != null) {
							new PushCampaignNotifier(app).dispatch(pushCampaign);
						} else {
							AdLogger.log("DP_FILTER", "Receiver");
						}
					} else {
						AdLogger.log("DP_DELAY", "Receiver");
					}
				} else {
					AdLogger.log("DP_OFF", "Receiver");
				}
				PushScheduler.schedule(context);
			}
		} catch (Exception e) {
		}
	}

}
