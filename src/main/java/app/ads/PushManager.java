/*
 * Builds a push message from the "op_push" config, downloads its images, and decides whether it
 * should be shown. pickPushMessage counts how often the message id appears in PushHistory, checks
 * whether the target app is installed, and applies waiting periods against the newest history
 * timestamp. It returns the configured message, a campaign message built in its place, or null
 * when nothing should be shown yet.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.p.BaseApplication;

import java.util.List;
import java.util.Map;

public class PushManager {
	protected SharedPreferences prefs = null;
	private Context context = null;
	
	public PushManager(Context ctx) {
		super();
		this.context = ctx;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx
				.getApplicationContext());
	}

	public PushMessage buildPushMessage() {
		PushMessage message = new PushMessage();
		Map<String, String> configMap = AdUtils.loadMap(context,
				"op_push");

		// Fields are copied only when non-empty, and the content fields only for type "op", so
		// other types keep just id and type.
		if (configMap != null && configMap.size() > 0) {
			if (!TextUtils.isEmpty(configMap.get("id")))
				message.id = configMap.get("id");
			if (!TextUtils.isEmpty(configMap.get("type"))) {
				message.type = configMap.get("type");
				if (message.type.equalsIgnoreCase("op")) {
					if (!TextUtils.isEmpty(configMap.get("pname")))
						message.pname = configMap.get("pname");
					if (!TextUtils.isEmpty(configMap.get("action")))
						message.action = configMap.get("action");
					if (!TextUtils.isEmpty(configMap.get("icon")))
						message.icon = configMap.get("icon");
					if (!TextUtils.isEmpty(configMap.get("img")))
						message.img = configMap.get("img");
					if (!TextUtils.isEmpty(configMap.get("title")))
						message.title = configMap.get("title");
					if (!TextUtils.isEmpty(configMap.get("message")))
						message.message = configMap.get("message");
				}
			}
		}

		return message;
	}

	public void cacheImages() {
		PushMessage message = buildPushMessage();
		if (!TextUtils.isEmpty(message.icon)) {
			if (message.icon.startsWith("http://")) {
				BaseApplication.getInstance().downloadImage(message.icon);
			}
		}
		if (!TextUtils.isEmpty(message.img)) {
			if (message.img.startsWith("http://")) {
				BaseApplication.getInstance().downloadImage(message.img);
			}
		}
	}

	public PushMessage pickPushMessage() {
		// A message not shown before is returned as is; repeats wait 3 or 5 days,
		// and an installed target is replaced by a campaign after 12 hours
		PushMessage message = buildPushMessage();
		PushHistory pushHistory = new PushHistory(context);
		// A fresh read also refreshes getLastTimestamp, which the elapsed time below is measured
		// from.
		List<String> entries = pushHistory.readEntries(context);
		long lastTimeStamp = System.currentTimeMillis()
				- pushHistory.getLastTimestamp();
		int c = 0;
		// Counts how many earlier pushes carry this id; a null id matches nothing, so the count
		// stays 0.
		for (String entry : entries)
			if (entry.equalsIgnoreCase(message.id))
				c++;
		// An installed target overrides the count with -1, so the campaign branch takes over.
		if (AdUtils.isAppInstalled(BaseApplication.getInstance(), message.pname)) {
			c = -1;
		}
		// A count of 0 returns the message at once; counts above 2 fall through to null.
		if (c != 0) {
			if (c == 1) {
				if (lastTimeStamp > 1000 * 60 * 60 * 24 * 3) {
					return message;
				}
			} else if (c == 2) {
				if (lastTimeStamp > 1000 * 60 * 60 * 24 * 5) {
					return message;
				}
			} else if (c == -1 && lastTimeStamp > 1000 * 60 * 60 * 12) {
				PushCampaign campaign = MyApplication.getInstance()
						.pickAd();
				if (campaign != null) {
					message = new PushMessage();
					// Dividing by 100000 gives an id that changes every 100 seconds, so a later
					// pick gets a new id.
					message.id = "" + (int) (System.currentTimeMillis() / 100000);
					message.icon = campaign.imageUrl;
					message.message = campaign.text;
					message.pname = campaign.packageName;
					message.title = campaign.title;
					message.img = campaign.img;
					// Only the first campaign URL becomes the action.
					if (campaign.urls.length > 0)
						message.action = campaign.urls[0];
					return message;
				}
			}
			// Reached when the wait has not passed, the count is above 2, or no campaign is
			// available.
			message = null;
		}
		return message;
	}

}
