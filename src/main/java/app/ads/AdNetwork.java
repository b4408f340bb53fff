package app.ads;

import android.app.Activity;

import co.garlara.sdk.ads.AdType;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad network: its slots, one per ad type, and the calls every network answers.
 */
public abstract class AdNetwork {
	public String name;
	public String shortName;
	protected Activity mActivity;
	/**
	 * initAdapter fills this. A type with no slot counts as not loadable.
	 */
	protected Map<AdType, AdSlot> adStatuses = new HashMap<AdType, AdSlot>();

	public String getShortName() {
		return shortName;
	}

	public boolean getCanLoadAd(AdType type) {
		AdSlot slot = adStatuses.get(type);
		return slot != null && slot.canLoad();
	}

	/**
	 * Makes the slots on first use, sets the ids and starts caching.
	 */
	public void init(Activity activity, String ids) {
		mActivity = activity;
		// Slots are made and set to priority 0 only once. Later init calls refresh ids and caching
		// but keep priorities.
		if (adStatuses.isEmpty()) {
			initAdapter();
			for (AdSlot slot : adStatuses.values()) {
				slot.priority = 0;
			}
		}
		// The ids are set before caching so that the cache request uses them.
		setIds(ids);
		cacheVideo();
	}

	public abstract void adVideo();

	protected abstract void cacheVideo();

	protected abstract void initAdapter();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void setIds(String ids);
}
