package com.melralor.appcore.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the system's ACTION_MY_PACKAGE_REPLACED after an app update and sets the flag that
 * ActivityMelralor reads on the next screen to renew the login and the device config.
 */
public class AppUpdatedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean(Constants.APP_UPDATED, true).commit();
	}
}
