/*
 * Turns one JSON object into a PushCampaign for getAd; text that is empty or not an object leaves
 * getAd null. Missing numbers keep PushCampaign's defaults, and comma lists become arrays.
 */
package app.ads;

import java.util.List;
import java.util.Map;

/**
 * Reads one push campaign file: {"id", "name", "package", "packages", "title", "text", "image",
 * "img", "urls": [..], "type", "iconType", "linkType", "marketMode", "apk", "apkUrl", "keywords"}.
 */
public class SecondaryParser {
	private final String json;
	private PushCampaign push;

	public SecondaryParser(String json) {
		this.json = json;
	}

	public void parse() {
		Map<?, ?> o = JsonParser.parseObject(json);
		if (o.isEmpty()) {
			return;
		}
		push = new PushCampaign();
		push.id = JsonParser.getInt(o, "id", push.id);
		push.name = JsonParser.getString(o, "name");
		push.packageName = JsonParser.getString(o, "package");
		push.packageNames = JsonParser.getList(o, "packages");
		push.title = JsonParser.getString(o, "title");
		push.text = JsonParser.getString(o, "text");
		push.imageUrl = JsonParser.getString(o, "image");
		push.img = JsonParser.getString(o, "img");
		// urls is copied only when it is a JSON array; its elements go into a String array, so
		// they must be strings.
		if (o.get("urls") instanceof List) {
			push.urls = ((List<?>) o.get("urls")).toArray(new String[0]);
		}
		push.type = JsonParser.getInt(o, "type", push.type);
		push.iconType = JsonParser.getInt(o, "iconType", push.iconType);
		push.linkType = JsonParser.getInt(o, "linkType", push.linkType);
		push.marketMode = JsonParser.getInt(o, "marketMode", push.marketMode);
		// Only a JSON true sets isApk; the string "true" or a missing key gives false.
		push.isApk = Boolean.TRUE.equals(o.get("apk"));
		push.apkUrl = JsonParser.getString(o, "apkUrl");
		push.keywords = JsonParser.getList(o, "keywords");
	}

	public PushCampaign getAd() {
		return push;
	}
}
