/*
 * Application subclass that configures the core framework at process start: it sets the language,
 * turns on Firebase analytics, and registers one JSON config file per feature module. It keeps the
 * application context in a static field so helpers can open the package preferences without an
 * activity, and it exposes a shared HowToLoginVO and a JSON re-encoding helper.
 */
package com.melralor.upn.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.analytics.FirebaseAnalyticsMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.upn.publicinfo.model.HowToLoginVO;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MelralorApp  extends MelralorApplication {

	private static Context context;
	private static final HowToLoginVO howToLoginVO = new HowToLoginVO();

	@Override
	public void onCreate() {
		// Set before super.onCreate so the language is already in place while the base class runs
		// its own startup.
		SETTINGS_LANG = Constants.SETTINGS_LANG;
		super.onCreate();

		// Stays null until onCreate runs, which is why getSharedPreference checks for it.
		context = getApplicationContext();

		//LOGS CONFIG
		ACTIVE_TRACKER = true;
		melralorAnalytics = new FirebaseAnalyticsMelralor(this);

		//MODULES CONFIG
        ModulesModel.getInstance().setConfigModule("app", "app_config.json");
        // Each call pairs a module key with the asset file holding its config; other code looks up
        // classes by these keys, as in ModulesModel.getClass("app", "public").
        ModulesModel.getInstance().setConfigModule("notification", "notification_config.json");
        ModulesModel.getInstance().setConfigModule("message", "message_config.json");
        ModulesModel.getInstance().setConfigModule("course", "course_config.json");
        ModulesModel.getInstance().setConfigModule("participant", "participant_config.json");
        ModulesModel.getInstance().setConfigModule("event", "event_config.json");
        ModulesModel.getInstance().setConfigModule("announcement", "announcement_config.json");

	}

    /**
     * Returns null before the application has been created, so callers must handle a missing
     * preference object.
     */
    public static SharedPreferences getSharedPreference() {
        if(context != null) {
            return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

	public static Context getContext() {
		return context;
	}

	public static HowToLoginVO getHowtologinvo() {
		return howToLoginVO;
	}

	/**
	 * Round-trips the JSON text through the platform default byte encoding, read back as UTF-8. If
	 * either step fails, jsonString stays "" or the parse throws, and the original object is
	 * returned unchanged.
	 */
	public static JSONObject convertCharFormat(JSONObject sourceObject){

		String jsonString = "";
		try {
			jsonString = new String(sourceObject.toString().getBytes(), "UTF-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			sourceObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sourceObject;
	}
}
