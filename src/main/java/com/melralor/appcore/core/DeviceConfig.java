/*
 * Fetches the device configuration with at most one request in flight and writes the accepted
 * fields into the package-named preferences. syncDeviceConfig checks the last-sync stamp, the
 * interval and the shared isSyncing flag, then builds the device parameters and the mashup turn
 * info. The callback stores urls, moreConfigData, forceUpdateApp and the positive intervals, then
 * stamps the time. Every callback path and the catch clear isSyncing, so a failed call does not
 * block later syncs.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.zubron.api.MelralorZubron;
import com.melralor.zubron.api.ZubronMashupResponse;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

/**
 * Fetches the configuration of the device (urls, intervals) and stores it in the user preferences:
 * "urls" and "moreConfigData" as JSON text, "forceUpdateApp", the seconds* intervals (milliseconds)
 * and "timeToSyncDeviceConfig", the time of the last sync.
 */
public class DeviceConfig {

	private static final String TAG = DeviceConfig.class.getSimpleName();

	/** Key of the mashup name in app_config.json, and the name used when it is missing. */
	private static final String MASHUP_KEY = "deviceConfig";
	private static final String DEFAULT_MASHUP = "deviceConfig";
	private static final String RESPONSE = "deviceConfigResponse";

	/**
	 * Each of these is stored only when present and greater than zero, so a missing, zero or
	 * non-numeric value keeps the previous pref.
	 */
	private static final String[] INTERVALS = {Constants.SECONDS_TO_SYNC_DEVICE_CONFIG,
			Constants.SECONDS_TO_REFRESH_LIST, Constants.SECONDS_TO_CHECK_DAILY_LOGIN,
			Constants.SECONDS_TO_SYNC_NOTIFICATIONS};

	/**
	 * Static, so it is shared by every DeviceConfig instance.
	 */
	private static boolean isSyncing = false;

	/**
	 * Syncs unless the last sync is more recent than secondsToSyncDeviceConfig and force is false.
	 */
	public void syncDeviceConfig(boolean force, ActivityMelralor activity) {
		// With no activity, Constants.CONTEXT is used; MelralorApplication.onCreate sets it.
		Context context = activity != null ? activity.getApplicationContext() : Constants.CONTEXT;
		final SharedPreferences user = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		long lastSync = user.getLong(Constants.TIME_TO_SYNC_DEVICE_CONFIG, 0);
		long secondsToSync = user.getLong(Constants.SECONDS_TO_SYNC_DEVICE_CONFIG, Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG);
		// Both values are milliseconds: with lastSync 1000 and interval 3600000, a call at 3600999
		// returns and one at 3601001 syncs. force skips only the interval check, never a running
		// sync.
		if (isSyncing || (!force && new Date().getTime() - lastSync <= secondsToSync)) {
			return;
		}

		String version = "1";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName is preferred, then versionCode as text; "1" remains if the package
			// lookup throws.
			version = info.versionName != null ? info.versionName : Integer.toString(info.versionCode);
		} catch (Exception e) {
			Log.d(TAG, "Cannot read the version of the app");
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put(Constants.DEVICEID, UtilsMelralor.getUUID());
		params.put(Constants.PLATFORM, Constants.ANDROID);
		params.put(Constants.VERSION, version);
		params.put(Constants.OS_VERSION, Build.VERSION.RELEASE);
		params.put(Constants.MODEL, Build.MODEL);
		// Reads PROJECT_NAME by reflection from the Constants class in the melralorApp package of
		// the app config, or in the package name plus ".app" when that key is absent.
		params.put(Constants.PROJECT, ReflectionMelralor.getConstant(ModulesModel.getInstance().getMelralorApp() + ".Constants", "PROJECT_NAME"));

		String mashupName = ModulesModel.getInstance().getMashupName(Constants.DEFAULT_KEY, MASHUP_KEY);
		HashMap<String, Object> turnInfo = new HashMap<>();
		turnInfo.put(MelralorZubron.MASHUP_NAME, mashupName != null ? mashupName : DEFAULT_MASHUP);
		turnInfo.put(MelralorZubron.PARAMETERS, params);

		isSyncing = true;
		try {
			UtilsMelralor.getZubron(context).callMashup(UtilsMelralor.getUUID(), turnInfo, new ZubronMashupResponse() {
				@Override
				public void mashupFinishedWithResponse(Object response) {
					isSyncing = false;
					JSONObject config = ((JSONObject) response).optJSONObject(RESPONSE);
					// No pref changes on a missing or non-OK response, not even the sync time.
					if (config == null || !Constants.OK.equals(JsonParser.getString(config, Constants.STATUS, ""))) {
						Log.d(TAG, "Device config not synced: " + response);
						return;
					}
					SharedPreferences.Editor editor = user.edit();
					JSONObject urls = config.optJSONObject(Constants.URLS);
					if (urls != null) {
						editor.putString(Constants.URLS, urls.toString());
					}
					JSONObject moreConfigData = config.optJSONObject(Constants.MORE_CONFIG_DATA);
					if (moreConfigData != null) {
						editor.putString(Constants.MORE_CONFIG_DATA, moreConfigData.toString());
					}
					// Written on every OK response, and false when absent, so an earlier true is
					// cleared.
					editor.putBoolean(Constants.FORCE_UPDATE_APP, JsonParser.getBoolean(config, Constants.FORCE_UPDATE_APP, false));
					for (String key : INTERVALS) {
						if (config.has(key)) {
							long value = config.optLong(key, -1);
							if (value > 0) {
								editor.putLong(key, value);
							}
						}
					}
					// Stamped only after an OK response has been stored, so the interval counts
					// from there.
					editor.putLong(Constants.TIME_TO_SYNC_DEVICE_CONFIG, new Date().getTime());
					editor.commit();
				}

				@Override
				public void mashupFinishedWithError(Object response) {
					isSyncing = false;
					Log.d(TAG, "Device config not synced: " + response);
				}

				@Override
				public void mashupNetworkError(Object response) {
					isSyncing = false;
					Log.d(TAG, "Device config not synced: " + response);
				}
			});
		} catch (Exception e) {
			isSyncing = false;
			Log.e(TAG, "Cannot sync the device config", e);
		}
	}
}
