/*
 * Picks which screen fills the main container when the activity starts. A role id from the
 * launching intent or, failing that, from the app's private preferences selects the student,
 * professor or alumni dashboard, and any other value shows the profile picker with the intent
 * extras passed along. The matched role and its profile are written back to the same preferences
 * file that HomeTask and LoginMultiprofileFragment read. Each time the activity resumes it may
 * send a light re-login through HomeTask, throttled by a stored timestamp. A result code of 100
 * clears models and restarts at the splash screen.
 */
package com.melralor.upn.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.SplashScreen;

import java.util.Date;
import java.util.HashMap;

/**
 * Clase que contiene la logica de control la vista principal despues del
 * Splashcreen. Esta clase se encarga de lanzar la vista adecuada en funcion del
 * rol del usuario, donde por defecto lanza la seleccion de perfil y si el rol de
 * usuario esta definido en preferencias salta al dashboard correspondiente.
 */
public class HomeActivity extends ActivityMelralor {

    /**
     * Role id that chooses the dashboard; stays null unless the intent carries ROLE_ID_LOGIN or
     * loadDashboard allows the stored value to be used.
     */
    String roleId;
    /**
     * True by default, so a plain launch with no extras reuses the stored role; an extra set to
     * false sends the user to the picker when no role is passed in.
     */
    boolean loadDashboard = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*Configurar la vista*/
        setContentView(R.layout.main_activity);

        getSupportActionBar().hide();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loadDashboard = extras.getBoolean("com.melralor.loadDashboard", true);
        }

        final SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();

        if (extras != null && extras.containsKey("ROLE_ID_LOGIN")) {

            // The "3" fallback applies only when the key is present but mapped to null, since
            // containsKey was already checked.
            roleId = extras.getString("ROLE_ID_LOGIN", "3");
            edit.putString("roleId", roleId);
            edit.apply();

        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // An empty role counts as none. Because apply above updates the in-memory preferences at
        // once, an empty ROLE_ID_LOGIN reads back as empty here and ends at the picker.
        if (loadDashboard && (roleId == null || roleId.equals(""))) {
            roleId = pref.getString("roleId", "3");
        }

        // Verificar por cual rol de usuario se ingreso para lanzar dashboard correspondiente
        Log.d("ROLEEEE", pref.getString("ROLE_ID_LOGIN", "fail") + "");

        // Calling equals on the constant lets a null roleId fall through to the picker without an
        // exception.
        if (Role.STUDENT.getRole().equals(roleId) ){
            fragmentTransaction.replace(R.id.main_container, new DashboardStudentFragment());

            edit.putString("roleId", Role.STUDENT.getRole());
            edit.putString("profile", Role.PROFILE_STUDENT.getRole());
            // commit writes synchronously, so the role and profile pair is stored before the
            // fragment is shown.
            edit.commit();
        } else if (Role.PROFESSOR.getRole().equals(roleId)) {
            fragmentTransaction.replace(R.id.main_container, new DashboardProfessorFragment());

            edit.putString("roleId", Role.PROFESSOR.getRole());
            edit.putString("profile", Role.PROFILE_PROFESSOR.getRole());
            edit.commit();
        } else if (Role.ALUMNI.getRole().equals(roleId)) {
            fragmentTransaction.replace(R.id.main_container, new DashboardAlumniFragment());

            edit.putString("roleId", Role.ALUMNI.getRole());
            edit.putString("profile", Role.PROFILE_ALUMNI.getRole());
            edit.commit();
        } else {
            // Any unmatched value, null included, lands here; the extras are forwarded so the
            // picker can read the changeProfile flag.
            LoginMultiprofileFragment multiprofileFragment = new LoginMultiprofileFragment();
            multiprofileFragment.setArguments(extras);
            fragmentTransaction.replace(R.id.main_container, multiprofileFragment);
        }

        fragmentTransaction.commit();

    }



    /**
     * Re-sends the stored credentials and profile to authLoginClientV3 when the time since the
     * stored dailyLogin stamp, taken from Date.getTime(), exceeds the stored interval; HomeTask
     * writes the new stamp when the reply arrives.
     */
    private void dailyLogin() {
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // With no stored stamp, the epoch default makes the elapsed time equal to the whole clock
        // value, so a first run passes the check.
        long dailyLogin = preferences.getLong("dailyLogin", new Date(0).getTime());
        long secondsToCheckDailyLogin = preferences.getLong("secondsToCheckDailyLogin", Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);
        /*se comprueba el tiempo que ha pasado desde la ultima vez que se hizo el daily login*/
        if ((new Date().getTime() - dailyLogin) > secondsToCheckDailyLogin) {
            HashMap<String, Object> paramsLogin = new HashMap<>();
            paramsLogin.put("username", preferences.getString("username", null));
            paramsLogin.put("password", preferences.getString("password", null));
            // The server's roleId parameter is filled from the stored profile, not from roleId.
            paramsLogin.put("roleId", preferences.getString("profile", null));
            paramsLogin.put("deviceId", UtilsMelralor.getUUID());

            // If the package lookup fails, an empty version string is sent.
            String clientVersion = "";
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                clientVersion = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            paramsLogin.put("clientVersion", clientVersion);
            paramsLogin.put("type", "light");
            HomeTask homeTask = new HomeTask(HomeActivity.this);
            // HomeTask skips the request silently when there is no connection.
            homeTask.executeTask(HomeConstants.DAILY_LOGIN, "authLoginClientV3", paramsLogin);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume re-checks the throttle whenever the user returns to this screen.
        dailyLogin();
    }

    @Override
    public void removeModel() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any child returning 100 triggers the reset.
        switch (resultCode) {
            case 100:
                removeAllModels();
                Intent splashIntent = new Intent(this, SplashScreen.class);
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The activity finishes before starting the splash screen, and the flags reuse an
                // existing splash instance if one is on the stack.
                finish();
                startActivity(splashIntent);
                break;
            default:
                break;
        }

    }

    @Override
    public void setKeyModule() {

    }
}
