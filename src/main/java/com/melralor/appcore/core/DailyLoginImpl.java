/*
 * Default daily login listener, which ActivityMelralor passes to DailyLogin when no custom
 * listener can be built. It decides whether a login refresh is due, builds the request parameters
 * from stored credentials, and on the reply either stores the refreshed user data or logs the user
 * out. All of its state lives in the app's package-named preference file: shouldExecute and
 * getParameters read it, and onResponse and onError rewrite it.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.UtilsMelralor;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Class to make DailyLogin
 */
public class DailyLoginImpl implements DailyLoginListener {

	private ActivityMelralor activity;
	private SharedPreferences user;

	/**
	 * Constants.CONTEXT must already be set; the activity is kept for onResponse, onError and the
	 * logout redirect.
	 */
	public DailyLoginImpl(ActivityMelralor activity){
		this.activity = activity;
		user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
	}

	@Override
	public boolean shouldExecute(boolean isFirstTime) {
		// True only for a logged-in user whose profile is not the multiprofile role, and only once
		// the interval has passed or isFirstTime is set. With no stored time, the epoch default
		// makes the span huge; after a login two hours ago the span is 7,200,000 ms, above the
		// default 3,600,000, so it runs.
		boolean shouldExecute = false;
		Boolean isLogged = user.getBoolean(Constants.LOGIN, false);
		String profile = user.getString(Constants.PROFILE, "");
		long oldTime = user.getLong(Constants.DAILY_LOGIN, new Date(0).getTime());
		long timeSpan = (new Date()).getTime() - oldTime;
		Long secondsToCheckDailyLogin = user.getLong(Constants.SECONDS_TO_CHECK_DAILY_LOGIN, Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);
		if(isLogged && (timeSpan > secondsToCheckDailyLogin || isFirstTime)
				&& !Role.PROFILE_MULTIPROFILE.getRole().equals(profile)){
			shouldExecute = true;
		}
		return shouldExecute;
	}

	@Override
	public HashMap<String, Object> getParameters() {

		HashMap<String, Object> params = new HashMap<>();
		params.put(Constants.USERNAME, user.getString(Constants.USERNAME, null));
		params.put(Constants.PASSWORD, user.getString(Constants.PASSWORD, null));
		// The roleId parameter carries the stored profile and the role parameter carries the
		// stored roleId value.
		params.put(Constants.ROLE_ID, user.getString(Constants.PROFILE, null));
		params.put(Constants.ROLE, user.getString(Constants.ROLE_ID, null));
		params.put(Constants.DEVICEID, UtilsMelralor.getUUID());
		params.put("type", "light");
		PackageInfo pInfo = null;
		// Stays 1 if the package lookup fails, so clientVersion is still sent.
		int versionNumber = 1;
		try {
			pInfo = Constants.CONTEXT.getPackageManager().getPackageInfo(Constants.CONTEXT.getPackageName(), 0);
			versionNumber = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("clientVersion", Integer.toString(versionNumber));
		return params;
	}

	@Override
	public void onResponse(JSONObject object) {
			//Save user in Shared Preferences
			String packageName = activity.getPackageName();
			SharedPreferences user = activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
			Editor ed = user.edit();

			// The userData and moreData objects are stored whole, as JSON text, under USER_DATA
			// and MORE_DATA.
			JSONObject jsonUserData = JsonParser.getJSONObject(object.toString(), "userData");
			String userData = jsonUserData.toString();

			JSONObject jsonMoreData = JsonParser.getJSONObject(object.toString(), "moreData");
			String moreData = jsonMoreData.toString();

			//Update dailyLogin
			Date todayDate = new Date();
			long todayTime = todayDate.getTime();
			// Storing now as the last login time restarts the interval that shouldExecute checks.
			ed.putLong(Constants.DAILY_LOGIN, todayTime);

			// Each field is read with its currently stored value as the default argument and then
			// written back.
			String profile = JsonParser.getString(object,"profile", user.getString("profile", ""));
			String name = JsonParser.getString(object,"name", user.getString("name", ""));
			String shortname = JsonParser.getString(object,"shortname", user.getString("shortname", ""));
			String userToken =  JsonParser.getString(object,"userToken", user.getString("userToken", ""));
			String userId = JsonParser.getString(object,"userId", user.getString("userId", ""));
			String userNC = JsonParser.getString(object,"userNC", user.getString("userNC", ""));
			String email = JsonParser.getString(object,"email", user.getString("email", ""));

			//Update the rest of data
			ed.putString("profile", profile);
			ed.putString("name", name);
			ed.putString("shortname", shortname);
			ed.putString("userToken", userToken);
			ed.putString("userId", userId);
			ed.putString("userNC", userNC);
			ed.putString("email", email);

			//Update the data user and more data
			ed.putString(Constants.USER_DATA, userData);
			ed.putString(Constants.MORE_DATA, moreData);

			ed.commit();
	}

	@Override
	public void onError(JSONObject object) {
		//Remove user and data in shared preferences
		String packageName = activity.getPackageName();
		SharedPreferences user = activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		Editor ed = user.edit();
		// Wipes every stored value, the login flag included, so shouldExecute returns false until
		// the next login; the alert flag and fresh UUIDs are then written into the emptied file.
		ed.clear();
		ed.putBoolean("showAlertDaily", true);
		ed.putString(Constants.USER_ID, UtilsMelralor.getUUID());
		ed.putString(Constants.USER_NC, UtilsMelralor.getUUID());
		ed.commit();
		// Clears every recorded activity's model and the stored activity list.
		activity.removeAllModels();
		Class<?> cls = ReflectionMelralor.getClass(ModulesModel.getInstance().getClass(Constants.DEFAULT_KEY, Constants.PUBLIC_ROLE));
		Intent intent = new Intent(activity, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.finish();
		// Opens the public screen only while some ActivityMelralor is resumed; otherwise the
		// activity just finishes.
		if(ActivityMelralor.isVisible){
			activity.startActivity(intent);
		}
	}
}
