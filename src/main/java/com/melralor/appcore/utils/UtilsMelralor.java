package com.melralor.appcore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.zubron.api.MelralorZubron;

import java.io.Closeable;
import java.io.IOException;
import java.util.UUID;

/**
 * Utilities of the core.
 */
public class UtilsMelralor {

	/** Preferences file of the device id; kept apart so a logout does not change it. */
	private static final String PREF_UUID_FILE = "com.melralor.appcore.uuid";
	private static final String KEY_UUID = "uuid";

	/** System property that overrides the server url. */
	public static final String PROPERTY_SERVER = "melralor.server";

	/**
	 * Id of this installation, made once and kept in the preferences.
	 */
	public static synchronized String getUUID() {
		SharedPreferences prefs = Constants.CONTEXT.getSharedPreferences(PREF_UUID_FILE, Context.MODE_PRIVATE);
		String uuid = prefs.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	public static boolean isNumeric(String value) {
		if (value == null) {
			return false;
		}
		try {
			Double.parseDouble(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A Zubron for one call. The server is the system property melralor.server, else SERVER of the
	 * app's Constants; the keys are APP_KEY, SECRET_KEY and PROJECT_NAME (the app id) of that class.
	 */
	public static MelralorZubron getZubron(Context context) {
		String constants = ModulesModel.getInstance().getMelralorApp() + ".Constants";
		String server = System.getProperty(PROPERTY_SERVER, ReflectionMelralor.getConstant(constants, "SERVER"));
		return new MelralorZubron(server,
				ReflectionMelralor.getConstant(constants, "APP_KEY"),
				ReflectionMelralor.getConstant(constants, "SECRET_KEY"),
				ReflectionMelralor.getConstant(constants, "PROJECT_NAME"),
				context);
	}

	/**
	 * Closes a stream that may be null; a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(UtilsMelralor.class.getSimpleName(), "Error while closing the file ");
			}
		}
	}
}
