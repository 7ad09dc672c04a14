package com.melralor.appcore.core;

import android.util.Log;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.zubron.api.MelralorZubron;
import com.melralor.zubron.api.ZubronMashupResponse;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Renews the login of the user in the background: asks the listener whether it is due, sends the
 * login with its parameters and hands the loginResponse to onResponse (status OK) or onError
 * (any other status). Server and network errors leave the session as it is.
 */
public class DailyLogin {

	private static final String TAG = DailyLogin.class.getSimpleName();

	/** Key of the mashup name in app_config.json, and the name used when it is missing. */
	private static final String MASHUP_KEY = "dailyLogin";
	private static final String DEFAULT_MASHUP = "authLoginClientV3";
	private static final String LOGIN_RESPONSE = "loginResponse";

	public DailyLogin(final DailyLoginListener listener) {
		// Created on the first activity after an app update, so the login is renewed at once.
		if (listener == null || !listener.shouldExecute(true)) {
			return;
		}
		String mashupName = ModulesModel.getInstance().getMashupName(Constants.DEFAULT_KEY, MASHUP_KEY);
		HashMap<String, Object> turnInfo = new HashMap<>();
		turnInfo.put(MelralorZubron.MASHUP_NAME, mashupName != null ? mashupName : DEFAULT_MASHUP);
		turnInfo.put(MelralorZubron.PARAMETERS, listener.getParameters());
		try {
			UtilsMelralor.getZubron(Constants.CONTEXT).callLogin(UtilsMelralor.getUUID(), turnInfo, new ZubronMashupResponse() {
				@Override
				public void mashupFinishedWithResponse(Object response) {
					JSONObject loginResponse = ((JSONObject) response).optJSONObject(LOGIN_RESPONSE);
					if (loginResponse == null) {
						loginResponse = new JSONObject();
					}
					if (Constants.OK.equals(JsonParser.getString(loginResponse, Constants.STATUS, ""))) {
						listener.onResponse(loginResponse);
					} else {
						listener.onError(loginResponse);
					}
				}

				@Override
				public void mashupFinishedWithError(Object response) {
					Log.d(TAG, "Daily login not renewed: " + response);
				}

				@Override
				public void mashupNetworkError(Object response) {
					Log.d(TAG, "Daily login not renewed: " + response);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Cannot call the daily login", e);
		}
	}
}
