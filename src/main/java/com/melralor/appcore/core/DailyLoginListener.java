package com.melralor.appcore.core;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Steps of the daily login, run by DailyLogin.
 */
public interface DailyLoginListener {

	/**
	 * Whether the login has to be renewed now.
	 */
	boolean shouldExecute(boolean isFirstTime);

	/**
	 * Params of the login request.
	 */
	HashMap<String, Object> getParameters();

	/**
	 * The login was accepted; the argument is the loginResponse object.
	 */
	void onResponse(JSONObject object);

	/**
	 * The login was refused; the argument is the loginResponse object.
	 */
	void onError(JSONObject object);
}
