package co.garlara.sdk.utility.json;

/**
 * A parsed JSON array; json-simple does the work.
 */
public class JSONArray extends org.json.simple.JSONArray {
}
