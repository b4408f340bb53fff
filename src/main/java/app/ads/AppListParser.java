/*
 * Turns config.json text into primary and secondary AppEntry lists and sets AdConfig.moreUrl when
 * "more" is present. The getters return empty lists until parse has run, and a second parse
 * appends the entries again.
 */
package app.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads config.json: {"more": url of the more-games file, "primary": [app], "secondary": [app]},
 * each app {"file", "weight", "include", "exclude"}.
 */
public class AppListParser {
	private final String json;
	private final List<AppEntry> primaryApps = new ArrayList<AppEntry>();
	private final List<AppEntry> secondaryApps = new ArrayList<AppEntry>();

	public AppListParser(String json) {
		this.json = json;
	}

	public void parse() {
		Map<?, ?> root = JsonParser.parseObject(json);
		String more = JsonParser.getString(root, "more");
		// An absent "more" key keeps the previous moreUrl.
		if (more != null) {
			AdConfig.moreUrl = more;
		}
		// A missing or non-list key leaves that list empty.
		readApps(root.get("primary"), primaryApps);
		readApps(root.get("secondary"), secondaryApps);
	}

	private static void readApps(Object list, List<AppEntry> out) {
		if (!(list instanceof List)) {
			return;
		}
		for (Object o : (List<?>) list) {
			Map<?, ?> item = (Map<?, ?>) o;
			AppEntry entry = new AppEntry();
			entry.configFile = JsonParser.getString(item, "file");
			// Keeps the default weight 1 when the item has none.
			entry.weight = JsonParser.getInt(item, "weight", entry.weight);
			entry.includeLocales = JsonParser.getString(item, "include");
			entry.excludeLocales = JsonParser.getString(item, "exclude");
			out.add(entry);
		}
	}

	public List<AppEntry> getPrimaryApps() {
		return primaryApps;
	}

	public List<AppEntry> getSecondaryApps() {
		return secondaryApps;
	}
}
