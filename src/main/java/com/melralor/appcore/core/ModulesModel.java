package com.melralor.appcore.core;

import android.graphics.Color;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Configuration of each module, read from a JSON file of the assets:
 * {"melralorApp": package of the app, "hasAppBadge": boolean,
 *  "classes": {key: class name}, "mashups": {key: mashup name},
 *  "colors": {key: "#RRGGBB"}, "appearance": {key: value}, "header_background_image": drawable name}.
 * An unknown or null module falls back to "app"; a colour missing in a module is taken from "app".
 */
public class ModulesModel {

	private static final String TAG = ModulesModel.class.getSimpleName();

	private static final String KEY_MELRALOR_APP = "melralorApp";
	private static final String KEY_HAS_APP_BADGE = "hasAppBadge";
	private static final String KEY_CLASSES = "classes";
	private static final String KEY_MASHUPS = "mashups";
	private static final String KEY_COLORS = "colors";
	private static final String KEY_APPEARANCE = "appearance";

	private static ModulesModel instance;

	private HashMap<String, JSONObject> modules = new HashMap<>();

	private ModulesModel() {
	}

	public static synchronized ModulesModel getInstance() {
		if (instance == null) {
			instance = new ModulesModel();
		}
		return instance;
	}

	/**
	 * Loads the configuration of a module from the given asset file.
	 */
	public void setConfigModule(String module, String assetFile) {
		try {
			InputStream is = Constants.CONTEXT.getAssets().open(assetFile);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			is.close();
			modules.put(module, new JSONObject(out.toString("UTF-8")));
		} catch (IOException | JSONException e) {
			Log.e(TAG, "Cannot load the config of " + module + " from " + assetFile, e);
		}
	}

	private JSONObject getModule(String module) {
		JSONObject config = module != null ? modules.get(module) : null;
		if (config == null) {
			config = modules.get(Constants.DEFAULT_KEY);
		}
		return config != null ? config : new JSONObject();
	}

	private String getValue(String module, String group, String key) {
		JSONObject values = getModule(module).optJSONObject(group);
		if (values == null || !values.has(key) || values.isNull(key)) {
			return null;
		}
		return values.optString(key, null);
	}

	public String getClass(String module, String key) {
		return getValue(module, KEY_CLASSES, key);
	}

	public String getMashupName(String module, String key) {
		return getValue(module, KEY_MASHUPS, key);
	}

	public String getMelralorApp() {
		String app = getModule(Constants.DEFAULT_KEY).optString(KEY_MELRALOR_APP, null);
		return app != null ? app : Constants.CONTEXT.getPackageName() + ".app";
	}

	/**
	 * Colour of the module as an ARGB int. Throws IllegalArgumentException when neither the module
	 * nor "app" define it or it is malformed.
	 */
	public int getCustomColor(String module, String colorKey) {
		String color = getValue(module, KEY_COLORS, colorKey);
		if (color == null) {
			color = getValue(Constants.DEFAULT_KEY, KEY_COLORS, colorKey);
		}
		if (color == null) {
			throw new IllegalArgumentException("No color " + colorKey + " for " + module);
		}
		return Color.parseColor(color);
	}

	public HashMap<String, String> getAppearance(String module) {
		HashMap<String, String> appearance = new HashMap<>();
		JSONObject values = getModule(module).optJSONObject(KEY_APPEARANCE);
		if (values != null) {
			Iterator<String> keys = values.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				appearance.put(key, values.optString(key));
			}
		}
		return appearance;
	}

	public String getHeaderBgImage(String module) {
		return getModule(module).optString(Constants.HEADER_BACKGROUND_IMAGE, null);
	}

	public boolean hasAppBadge() {
		return getModule(Constants.DEFAULT_KEY).optBoolean(KEY_HAS_APP_BADGE, false);
	}
}
