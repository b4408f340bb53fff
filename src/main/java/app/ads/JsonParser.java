package app.ads;

import co.garlara.sdk.utility.json.JSONArray;
import co.garlara.sdk.utility.json.JSONObject;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.List;
import java.util.Map;

/**
 * Parses JSON text into the SDK's JSONObject and JSONArray.
 */
public class JsonParser {
	/**
	 * The factory makes the parser build the SDK's JSONObject and JSONArray rather than plain maps
	 * and lists, which is what the instanceof check in parseObject relies on.
	 */
	private static final ContainerFactory FACTORY = new ContainerFactory() {
		@Override
		public Map createObjectContainer() {
			return new JSONObject();
		}

		// This spelling is the one ContainerFactory declares, so renaming it would stop it
		// overriding.
		@Override
		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	public Object parse(String json) throws ParseException {
		return new JSONParser().parse(json, FACTORY);
	}

	/**
	 * The object in the text, or an empty one when the text is not a JSON object.
	 */
	static JSONObject parseObject(String json) {
		// Null text, malformed text and a top-level array or value all end in an empty object.
		try {
			Object o = new JsonParser().parse(json);
			if (o instanceof JSONObject) {
				return (JSONObject) o;
			}
		} catch (Exception e) {
		}
		return new JSONObject();
	}

	static String getString(Map<?, ?> obj, String key) {
		Object v = obj.get(key);
		return v == null ? null : v.toString();
	}

	static int getInt(Map<?, ?> obj, String key, int def) {
		Object v = obj.get(key);
		// Any Number is cut by intValue, so 2.9 gives 2; a string such as "5" gives def.
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	/**
	 * A comma-separated value as an array; null when absent or empty.
	 */
	static String[] getList(Map<?, ?> obj, String key) {
		String v = getString(obj, key);
		// Items are not trimmed, so "a, b" gives "a" and " b".
		return v == null || v.trim().length() == 0 ? null : v.split(",");
	}
}
