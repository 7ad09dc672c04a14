package com.melralor.appcore.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.analytics.FirebaseAnalyticsMelralor;

import java.util.Locale;

/**
 * Base application: keeps the application context for the core classes, the user preferences and
 * the analytics tracker.
 */
public class MelralorApplication extends Application {

	/**
	 * Language of the app. The application sets it before calling super.onCreate().
	 */
	public static String SETTINGS_LANG = "es";

	/**
	 * Screen views are sent to analytics only when true.
	 */
	public static boolean ACTIVE_TRACKER = false;

	/**
	 * Preferences of the user, the file named after the package.
	 */
	public static SharedPreferences user;

	private static MelralorApplication instance;

	public FirebaseAnalyticsMelralor melralorAnalytics;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Context context = getApplicationContext() != null ? getApplicationContext() : this;
		Constants.CONTEXT = context;
		user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	}

	public static MelralorApplication getInstance() {
		return instance;
	}

	/**
	 * Sends a screen view. Nothing is sent without a screen name, with the tracker off or without
	 * analytics.
	 */
	public void sendTracker(Context context, String screenName) {
		if (screenName == null || !ACTIVE_TRACKER || melralorAnalytics == null) {
			return;
		}
		melralorAnalytics.sendScreen(context, screenName);
	}

	public static Locale getAppLocale() {
		return new Locale(SETTINGS_LANG != null ? SETTINGS_LANG : "es");
	}
}
