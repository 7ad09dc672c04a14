/*
 * Runs the periodic silent re-login against the shared preferences of the app package. The caller
 * asks shouldExecute whether the saved session is due for a refresh, sends the map from
 * getParameters, and then passes the reply to onResponse or onError. onResponse copies the
 * returned profile fields into preferences and restarts the timer. onError wipes the session,
 * seeds an anonymous public identity, and sends the user back to the public login screen.
 */
package com.melralor.upn.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.DailyLoginListener;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.UtilsMelralor;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import static com.melralor.appcore.core.Constants.CONTEXT;
import static com.melralor.appcore.core.Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN;
import static com.melralor.appcore.utils.Role.PROFILE_MULTIPROFILE;

public class DailyLoginImpl implements DailyLoginListener {

    private SharedPreferences user;
    private ActivityMelralor activity;

    public DailyLoginImpl(ActivityMelralor activity) {
        this.activity = activity;
        // The preference file is named after the package of the core CONTEXT, so it matches the
        // file that onResponse and onError open through the activity.
        user = activity.getSharedPreferences(CONTEXT.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean shouldExecute(boolean force) {

        boolean isUserLoggedIn = user.getBoolean("login", false);
        String profile = user.getString("profile", "");
        // A user never stamped defaults to epoch 0, so the elapsed time is huge and the interval
        // check passes on the first run.
        long dLogin = user.getLong("dailyLogin", new Date(0).getTime());
        // Elapsed time since the last successful daily login, in milliseconds, which is compared
        // directly with the stored threshold below.
        long difference = new Date().getTime() - dLogin;
        long secondsToCheckDailyLogin = user.getLong("secondsToCheckDailyLogin", DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);

        // All three conditions must hold, and force only bypasses the interval check. Example:
        // logged in, profile "student", stamped 5000 ms ago with a threshold of 3000 gives true.
        // The same user with a multiprofile profile always gives false.
        return isUserLoggedIn && (difference > secondsToCheckDailyLogin || force) && !PROFILE_MULTIPROFILE.getRole().equals(profile);
    }

    @Override
    public HashMap<String, Object> getParameters() {

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("username", user.getString("username", null));
        parameters.put("password", user.getString("password", null));
        parameters.put("roleId", user.getString("profile", null));
        parameters.put("role", user.getString("roleId", null));
        // Device identifier comes from the core utility on each call, not from preferences.
        parameters.put("deviceId", UtilsMelralor.getUUID());
        parameters.put("type", "light");

        int appVersion;
        try {
            // The app's version code is sent as clientVersion; if the package info cannot be
            // found, it falls back to "1".
            appVersion = CONTEXT.getPackageManager().getPackageInfo(CONTEXT.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = 1;
            e.printStackTrace();
        }
        parameters.put("clientVersion", Integer.toString(appVersion));

        return parameters;
    }

    @Override
    public void onResponse(JSONObject json) {

        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sharedPreferences.edit();

        // The nested userData and moreData objects are stored as JSON strings, which list screens
        // later parse back through Constants.getUserDataJSON.
        String user = JsonParser.getJSONObject(json.toString(), "userData").toString();
        String more = JsonParser.getJSONObject(json.toString(), "moreData").toString();

        // Stamping now restarts the interval, so shouldExecute returns false again until the
        // threshold passes, unless a call forces it.
        spe.putLong("dailyLogin", new Date().getTime());
        // Each field falls back to the value already stored when the reply lacks it, so a partial
        // response keeps the previous data instead of blanking it.
        spe.putString("profile", JsonParser.getString(json, "profile",
                sharedPreferences.getString("profile", "")));
        spe.putString("name", JsonParser.getString(json, "name",
                sharedPreferences.getString("name", "")));
        spe.putString("shortname", JsonParser.getString(json, "shortname",
                sharedPreferences.getString("shortname", "")));
        spe.putString("userToken", JsonParser.getString(json, "userToken",
                sharedPreferences.getString("userToken", "")));
        spe.putString("userId", JsonParser.getString(json, "userId",
                sharedPreferences.getString("userId", "")));
        spe.putString("userNC", JsonParser.getString(json, "userNC",
                sharedPreferences.getString("userNC", "")));
        spe.putString("email", JsonParser.getString(json, "email",
                sharedPreferences.getString("email", "")));
        spe.putString("userData", user);
        spe.putString("moreData", more);

        //Save change in preferences
        spe.commit();
    }

    @Override
    public void onError(JSONObject json) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sharedPreferences.edit();

        // clear() removes every key, including the login flag, so shouldExecute stays false
        // afterwards; the next lines then rebuild a public identity with fresh random ids.
        spe.clear();
        spe.putBoolean("showAlertDaily", true);
        spe.putString("userId", UtilsMelralor.getUUID());
        spe.putString("userNC", UtilsMelralor.getUUID());
        spe.putString("profile", "public");
        spe.commit();

        // Cached module data is dropped so no screen shows the previous user's content.
        activity.removeAllModels();

        // LAUNCH LOGIN
        Class<?> loginClass = ReflectionMelralor.getClass(ModulesModel.getInstance().getClass("app", "public"));
        // The login screen class comes from the "app" module config entry for the "public" key,
        // resolved by reflection.
        Intent intentLogin = new Intent(activity, loginClass);
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current activity is finished whether or not the login screen starts; the login
        // launch only happens while the app is in the foreground.
        activity.finish();

        if (ActivityMelralor.isVisible) {
            activity.startActivity(intentLogin);
        }
    }
}
