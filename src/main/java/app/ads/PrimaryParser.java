/*
 * Turns one JSON object into an AdDialogInfo that getAd returns; text that is empty or not an
 * object leaves getAd null.
 */
package app.ads;

import java.util.Map;

/**
 * Reads one primary ad file: {"id", "package", "title", "message", "image", "click", "fallback",
 * "type", "source", "duration", "keywords", "installers"}.
 */
public class PrimaryParser {
	private final String json;
	private AdDialogInfo ad;

	public PrimaryParser(String json) {
		this.json = json;
	}

	public void parse() {
		Map<?, ?> o = JsonParser.parseObject(json);
		if (o.isEmpty()) {
			return;
		}
		ad = new AdDialogInfo();
		ad.id = JsonParser.getString(o, "id");
		ad.packageName = JsonParser.getString(o, "package");
		ad.title = JsonParser.getString(o, "title");
		ad.message = JsonParser.getString(o, "message");
		ad.imageUrl = JsonParser.getString(o, "image");
		ad.clickUrl = JsonParser.getString(o, "click");
		ad.fallbackUrl = JsonParser.getString(o, "fallback");
		// Numeric fields that are missing or not numbers keep AdDialogInfo's defaults.
		ad.adType = JsonParser.getInt(o, "type", ad.adType);
		ad.source = JsonParser.getString(o, "source");
		ad.duration = JsonParser.getInt(o, "duration", ad.duration);
		// Comma-separated strings become arrays, so "a,b" gives {"a","b"}; an absent or blank
		// value gives null.
		ad.keywords = JsonParser.getList(o, "keywords");
		ad.installers = JsonParser.getList(o, "installers");
	}

	public AdDialogInfo getAd() {
		return ad;
	}
}
