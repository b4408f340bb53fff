package app.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the more-games file, {"group name": [{"action", "name", "pname", "market", "icon",
 * "desc"}], ...}, for the icons to fetch.
 */
public class MoreParser {
	private final String json;
	private final List<MoreLink> mores = new ArrayList<MoreLink>();

	public MoreParser(String json) {
		this.json = json;
	}

	/**
	 * Each call appends to the same list, so parsing twice lists every icon twice.
	 */
	public void parse() {
		for (Object group : JsonParser.parseObject(json).values()) {
			if (group instanceof List) {
				// Every item in a group list must be a map, or the cast throws.
				for (Object item : (List<?>) group) {
					MoreLink link = new MoreLink();
					link.url = JsonParser.getString((Map<?, ?>) item, "icon");
					// An item with no icon still adds a link, with a null url.
					mores.add(link);
				}
			}
		}
	}

	public List<MoreLink> getMores() {
		return mores;
	}
}
