/*
 * Shows the splash layout briefly, then routes on two flags read from the package preferences. A
 * logged-in user goes to the home screen; otherwise the welcome screen is shown on first launch
 * and public info after that. The splash activity is finished once the next screen starts.
 */
package com.melralor.upn.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.melralor.upn.R;
import com.melralor.upn.home.HomeActivity;
import com.melralor.upn.publicinfo.PublicInfoActivity;
import com.melralor.upn.publicinfo.WelcomeActivity;

/**
 * Splash screen of application
 */
public class SplashScreen extends Activity {

	/**
	 * Delay in milliseconds before routing, so the splash is visible for only a tenth of a second.
	 */
	private static int SPLASH_TIME_OUT = 100;// Set the duration of Splash-Screen in milliseconds

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// The flags are read once here; changes made during the delay are not seen. firstTime
		// defaults to true when the key was never written.
		final SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		final boolean isLogin = user.getBoolean("login", false);
        final boolean isFirstTime = user.getBoolean("firstTime",true);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if(isLogin) {
					Intent i = new Intent(SplashScreen.this, HomeActivity.class);
					// Clear-top plus single-top reuses an existing home instance and drops
					// anything above it.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				} else {
					if(isFirstTime){
						startActivity(new Intent(SplashScreen.this,WelcomeActivity.class));
					}else {
						startActivity(new Intent(SplashScreen.this,PublicInfoActivity.class));
					}
				}
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

}
