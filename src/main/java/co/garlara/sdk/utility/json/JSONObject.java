package co.garlara.sdk.utility.json;

/**
 * A parsed JSON object; json-simple does the work.
 */
public class JSONObject extends org.json.simple.JSONObject {
}
