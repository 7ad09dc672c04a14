package com.melralor.appcore.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the events and screen views of the app to Firebase Analytics. Without a Firebase
 * configuration nothing is sent and the app goes on.
 */
public class FirebaseAnalyticsMelralor {

	private static final String TAG = FirebaseAnalyticsMelralor.class.getSimpleName();

	private FirebaseAnalytics firebaseAnalytics;

	public FirebaseAnalyticsMelralor(Application application) {
		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(application);
		} catch (Throwable e) {
			Log.w(TAG, "Firebase Analytics is not available: " + e);
			firebaseAnalytics = null;
		}
	}

	/**
	 * Logs a screen view with the screen name and the class of the screen.
	 */
	public void sendScreen(Context context, String screenName) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
		if (context != null) {
			bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, context.getClass().getSimpleName());
		}
		logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	public void logEvent(String name, Bundle params) {
		if (firebaseAnalytics == null) {
			return;
		}
		try {
			firebaseAnalytics.logEvent(name, params);
		} catch (Throwable e) {
			Log.w(TAG, "Cannot log the event " + name + ": " + e);
		}
	}
}
