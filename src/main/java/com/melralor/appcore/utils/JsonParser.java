package com.melralor.appcore.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads of JSON values with defaults.
 */
public class JsonParser {

	/**
	 * The value as text; a JSON null gives "null". A null object or a missing key gives def.
	 */
	public static String getString(JSONObject object, String key, String def) {
		if (object == null || key == null || !object.has(key)) {
			return def;
		}
		Object value = object.opt(key);
		return value != null ? value.toString() : def;
	}

	public static int getInt(JSONObject object, String key, int def) {
		if (object == null || key == null || !object.has(key)) {
			return def;
		}
		return object.optInt(key, def);
	}

	public static boolean getBoolean(JSONObject object, String key, boolean def) {
		if (object == null || key == null || !object.has(key)) {
			return def;
		}
		return object.optBoolean(key, def);
	}

	/**
	 * The object under key in the JSON text, or an empty object.
	 */
	public static JSONObject getJSONObject(String json, String key) {
		JSONObject value = createJSONObject(json).optJSONObject(key);
		return value != null ? value : new JSONObject();
	}

	/**
	 * The array under key in the JSON text, or an empty array.
	 */
	public static JSONArray getJSONArray(String json, String key) {
		JSONArray value = createJSONObject(json).optJSONArray(key);
		return value != null ? value : new JSONArray();
	}

	/**
	 * The JSON text as an object; null or malformed text gives an empty object.
	 */
	public static JSONObject createJSONObject(String json) {
		if (json == null) {
			return new JSONObject();
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
