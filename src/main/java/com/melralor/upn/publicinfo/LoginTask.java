package com.melralor.upn.publicinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.appcore.utils.Role;
import com.melralor.upn.R;
import com.melralor.upn.app.MelralorApp;
import com.melralor.upn.home.HomeActivity;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the public side: the login (professor with user and password through
 * authLoginClientV3, student and alumni with the SAML nameId and sessionIndex through
 * authLoginClientV4 / authLoginClientV5) and the how-to-login help (authLoginHelp).
 *
 * Login reply read here:
 * {"loginResponse":{"status":"OK"|"NOK", "message" (NOK), "profile" (student, professor,
 * alumni, or multiprofile for a user with several roles), "isMultiprofile", "ROLE_STUDENT",
 * "ROLE_PROFFESOR", "ROLE_ALUMNI" (booleans: the roles the user has), "name", "shortname",
 * "userFullName", "userToken", "userId", "userNC", "email", "imgUrl", "bannerId",
 * "userData" {..}, "moreData" {..}}}
 * Help reply: {"helpResponse":{"status":"OK"|"NOK", "information" (HTML), "message" (NOK)}}
 *
 * On OK the user is stored in the preferences of the package and HomeActivity opens with
 * ROLE_ID_LOGIN: the role given by setRole, or multiprofile when the user has several roles.
 */
public class LoginTask extends MelralorTask {

    private String action;
    private String roleId;
    private String profile;
    private HashMap<String, Object> parameters;

    /**
     * @param showDialog a loading dialog is shown while the request runs
     */
    public LoginTask(Context context, boolean showDialog) {
        super(context);
        if (showDialog) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.loading));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
        }
    }

    /**
     * Role (pref roleId) and profile (pref profile) the user logs in with.
     */
    public void setRole(String roleId, String profile) {
        this.roleId = roleId;
        this.profile = profile;
    }

    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {
        this.action = action;
        this.parameters = params;
        showError = true;

        // The base task shows the dialog while the request runs
        return callMashup(mashupName, params);
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupName) throws MelralorException {
        super.mashupFinishedWithResponse(mashupName);

        if (response == null) {
            return;
        }

        try {
            switch (action) {
                case LoginConstants.ACTION_LOGIN: {
                    JSONObject loginJSON = response.getJSONObject(LoginConstants.LOGIN_RESPONSE);
                    switch (JsonParser.getString(loginJSON, "status", "")) {
                        case "OK":
                            saveUser(loginJSON);
                            loadHome();
                            break;
                        case "NOK":
                            showToast(JsonParser.getString(loginJSON, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                    break;
                }

                case LoginConstants.ACTION_HOW_TO_LOGIN: {
                    JSONObject helpJSON = response.getJSONObject(LoginConstants.HELP_RESPONSE);
                    switch (JsonParser.getString(helpJSON, "status", "")) {
                        case "OK":
                            MelralorApp.getHowtologinvo().setInformation(JsonParser.getString(helpJSON, LoginConstants.INFORMATION, ""));
                            loadHowToLogin();
                            break;
                        case "NOK":
                            showToast(JsonParser.getString(helpJSON, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getContext().getString(R.string.defaultError));
        }
    }

    /**
     * Stores the logged-in user under the preference names the rest of the app reads.
     */
    private void saveUser(JSONObject loginJSON) {
        SharedPreferences.Editor edit = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();

        String userProfile = JsonParser.getString(loginJSON, "profile", profile);
        // A user with several roles chooses one in LoginMultiprofileFragment
        if (Role.PROFILE_MULTIPROFILE.getRole().equals(userProfile)) {
            roleId = Role.PROFILE_MULTIPROFILE.getRole();
        }

        String imgUrl = JsonParser.getString(loginJSON, "imgUrl", "");
        if (imgUrl.trim().isEmpty()) {
            imgUrl = Constants.NO_IMAGE;
        }

        edit.putBoolean("login", true);
        // The roles the user has: the role buttons of LoginMultiprofileFragment and the profile
        // choice in the settings
        edit.putBoolean("isMultiprofile", JsonParser.getBoolean(loginJSON, "isMultiprofile", false));
        edit.putBoolean("ROLE_STUDENT", JsonParser.getBoolean(loginJSON, "ROLE_STUDENT", false));
        edit.putBoolean("ROLE_PROFFESOR", JsonParser.getBoolean(loginJSON, "ROLE_PROFFESOR", false));
        edit.putBoolean("ROLE_ALUMNI", JsonParser.getBoolean(loginJSON, "ROLE_ALUMNI", false));
        edit.putString("roleId", roleId);
        edit.putString("profile", userProfile);

        // Sent again by the daily login and the multiprofile login
        edit.putString("username", String.valueOf(parameters.get("username")));
        edit.putString("password", String.valueOf(parameters.get("password")));
        // SAML session, closed by the logout
        if (parameters.containsKey("nameId")) {
            edit.putString(LoginConstants.SAML_USER_NAME, String.valueOf(parameters.get("nameId")));
            edit.putString(LoginConstants.SAML_SESSION_INDEX, String.valueOf(parameters.get("password")));
        }

        edit.putString("name", JsonParser.getString(loginJSON, "name", ""));
        edit.putString("shortname", JsonParser.getString(loginJSON, "shortname", ""));
        edit.putString("userFullName", JsonParser.getString(loginJSON, "userFullName", ""));
        edit.putString("userToken", JsonParser.getString(loginJSON, "userToken", ""));
        edit.putString("userId", JsonParser.getString(loginJSON, "userId", ""));
        edit.putString("userNC", JsonParser.getString(loginJSON, "userNC", ""));
        edit.putString("email", JsonParser.getString(loginJSON, "email", ""));
        edit.putString("imgUrl", imgUrl);
        edit.putString("bannerId", JsonParser.getString(loginJSON, "bannerId", ""));
        edit.putString("userData", JsonParser.getJSONObject(loginJSON.toString(), "userData").toString());
        edit.putString("moreData", JsonParser.getJSONObject(loginJSON.toString(), "moreData").toString());
        edit.putLong("dailyLogin", new Date().getTime());
        edit.putBoolean("showAlertDaily", false);
        edit.commit();
    }

    /**
     * Opens the dashboard of the role (or the role choice) as the only screen of the task.
     */
    private void loadHome() {
        NotificationCore.syncNotifications(true);

        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.putExtra("ROLE_ID_LOGIN", roleId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(intent);
        ((Activity) getContext()).finish();
    }

    /**
     * Shows the help over the login form, while the form is on screen.
     */
    private void loadHowToLogin() {
        if (LoginFragment.isVisible) {
            FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, new HowToLoginFragment());
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
