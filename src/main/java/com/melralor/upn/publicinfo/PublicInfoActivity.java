package com.melralor.upn.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;

/**
 * Public side of the app, shown while no user is logged in. It hosts LoginSelectionFragment in
 * the main container; LoginFragment and HowToLoginFragment replace it there on the back stack.
 */
public class PublicInfoActivity extends ActivityMelralor {

    private static final String SCREEN_NAME = "PUBLIC INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        screenName = SCREEN_NAME;
        getSupportActionBar().hide();

        // After a rotation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, new LoginSelectionFragment());
            ft.commit();
        }

        // The daily login sets showAlertDaily when the server no longer accepts the user and
        // sends him here: tell him once that he must log in again.
        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        if (user.getBoolean("showAlertDaily", false)) {
            user.edit().putBoolean("showAlertDaily", false).commit();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.login_session_expired));
            alert.setPositiveButton(getString(R.string.ok), null);
            alert.show();
        }
    }

    @Override
    public void removeModel() {

    }

    @Override
    public void setKeyModule() {

    }
}
