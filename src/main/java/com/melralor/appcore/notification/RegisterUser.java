package com.melralor.appcore.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.zubron.api.MelralorZubron;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.api.ZubronPushResponse;

import java.util.HashMap;

/**
 * Registers the device of the user for push notifications, and removes it.
 */
public class RegisterUser {

	private static final String TAG = RegisterUser.class.getSimpleName();

	private static final String MODULE = "notification";
	/** Key of the mashup name in notification_config.json. */
	private static final String MASHUP_DEREGISTER = "deregister";
	/** Pref: the user the push token was last registered for. */
	private static final String REGISTERED_USER_ID = "registeredUserId";

	private static SharedPreferences getUser() {
		return Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Sends the push token (pref registerId) for the user, once per user. Nothing is sent without a
	 * token.
	 */
	public static void registerUser(final String userId) {
		final SharedPreferences user = getUser();
		String token = user.getString(Constants.PROPERTY_REG_ID, null);
		if (userId == null || token == null || token.length() == 0
				|| userId.equals(user.getString(REGISTERED_USER_ID, null))) {
			return;
		}
		try {
			UtilsMelralor.getZubron(Constants.CONTEXT).callRegister(false, UtilsMelralor.getUUID(), new ZubronPushResponse() {
				@Override
				public void pushFinishedWithResponse(Object response) {
					getUser().edit().putString(REGISTERED_USER_ID, userId).commit();
				}

				@Override
				public void pushFinishedWithError(Object error) {
					Log.d(TAG, "Cannot register for push: " + error);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Cannot register for push", e);
		}
	}

	/**
	 * Tells the server to send no more pushes to this device for the user.
	 */
	public static void deregisterUser(String userId) {
		getUser().edit().remove(REGISTERED_USER_ID).commit();
		String mashupName = ModulesModel.getInstance().getMashupName(MODULE, MASHUP_DEREGISTER);
		if (userId == null || mashupName == null) {
			return;
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put(Constants.USER_ID, userId);
		HashMap<String, Object> turnInfo = new HashMap<>();
		turnInfo.put(MelralorZubron.MASHUP_NAME, mashupName);
		turnInfo.put(MelralorZubron.PARAMETERS, params);
		try {
			UtilsMelralor.getZubron(Constants.CONTEXT).callMashup(UtilsMelralor.getUUID(), turnInfo, new ZubronMashupResponse() {
				@Override
				public void mashupFinishedWithResponse(Object response) {
				}

				@Override
				public void mashupFinishedWithError(Object response) {
					Log.d(TAG, "Cannot deregister: " + response);
				}

				@Override
				public void mashupNetworkError(Object response) {
					Log.d(TAG, "Cannot deregister: " + response);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Cannot deregister", e);
		}
	}
}
