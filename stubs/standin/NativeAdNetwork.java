package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in shared by the native ad networks' SDK classes under stubs/: no ad service is part of
 * this project, so a network has no ad until a run's or a test's own call serves one for a unit id;
 * the next load of that unit takes it.
 */
public class NativeAdNetwork {
	private static final Map<String, String[]> ads = new HashMap<String, String[]>();

	public static synchronized void serve(String unitId, String title, String text, String iconUrl,
			String callToAction, String clickUrl) {
		ads.put(unitId, new String[] { title, text, iconUrl, callToAction, clickUrl });
	}

	/**
	 * {title, text, icon url, call to action, click url}, or null: no ad.
	 */
	public static synchronized String[] load(String unitId) {
		return unitId == null ? null : ads.remove(unitId);
	}
}
