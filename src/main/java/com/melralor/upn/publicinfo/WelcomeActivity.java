/*
 * First-run screen with a single start button. Clicking it writes firstTime=false to the package
 * preferences, opens PublicInfoActivity and closes this screen.
 */
package com.melralor.upn.publicinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;

/**
 * First-run screen, opened by SplashScreen while pref firstTime is unset. Its button stores
 * firstTime=false and goes on to PublicInfoActivity, so later starts skip this screen.
 */
public class WelcomeActivity extends ActivityMelralor {

    private static final String SCREEN_NAME = "WELCOME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_view_normal_p_style1);
        screenName = SCREEN_NAME;
        getSupportActionBar().hide();

        Button startButton = (Button) findViewById(R.id.welcome_start_btn);
        startButton.setOnClickListener(onClickStart);
    }

    /**
     * A field initializer, so the listener already exists when onCreate attaches it to the button.
     */
    private View.OnClickListener onClickStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean("firstTime", false);
            // commit writes synchronously, so the flag is on disk before the next screen opens,
            // even if the process ends right after.
            editor.commit();

            startActivity(new Intent(WelcomeActivity.this, PublicInfoActivity.class));
            // Finishing takes this screen off the back stack, so Back from PublicInfoActivity
            // leaves the app instead of coming back here.
            finish();
        }
    };

    @Override
    public void removeModel() {

    }

    @Override
    public void setKeyModule() {

    }
}
