package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for the analytics SDK's online-parameter callback (see UMGameAgent).
 */
public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
