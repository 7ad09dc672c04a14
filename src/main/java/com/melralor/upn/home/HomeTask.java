/*
 * Sends the home screen's two server requests and applies their replies to the app's private
 * preferences. executeTask stores the action name, which the response and error callbacks later
 * switch on, so each instance serves one request. For a MULTIPROFILE request, setRoleId,
 * setProfile and setLoginMultiprofileFragment must be called first: on success those values are
 * saved with the returned user data, the fragment is asked to open the dashboard, and the
 * fragment's static progress dialog is shown and dismissed around the call. A DAILY_LOGIN reply
 * either refreshes the stored session fields or resets them to public values and opens the public
 * info screen.
 */
package com.melralor.upn.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.publicinfo.PublicInfoActivity;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que contiene la logica necesaria para realizar peticiones al servidor desde la
 * pantalla principal
 */
public class HomeTask extends MelralorTask {
	
	/**
	 * Fragment that is told to load the dashboard after an OK multiprofile reply; it must be set
	 * before that reply arrives.
	 */
	private LoginMultiprofileFragment loginMultiprofileFragment;
	/**
	 * Set by executeTask and read by every callback to decide how to handle the reply.
	 */
	private String action;
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor edit;

	// Rol y perfil seleccionados
	private String roleId;
	/**
	 * roleId and profile are written to preferences only on an OK multiprofile reply.
	 */
	private String profile;
	
	public HomeTask(Context context) {
		super(context);
	}
	
	/**
	 * Always returns false. An unknown action sends nothing; DAILY_LOGIN is skipped offline, and
	 * MULTIPROFILE turns on error display and shows the dialog only when callMashup returns true.
	 */
	@Override
	public boolean executeTask(String requestType, String mashup, HashMap<String, Object> parameters) {
		action = requestType;
		
		switch(action){
			case HomeConstants.DAILY_LOGIN:{
				if(isConnectedToInternet(context)){
					callMashup(mashup, parameters);
				}
				break;
			}

			case "MULTIPROFILE": {
				showError = true;
				if(callMashup(mashup, parameters)){
					LoginMultiprofileFragment.mProgressDialog.show();
				}
				break;
			}
		}
		return false;
	}
	
	@Override
	public void mashupFinishedWithResponse(Object mashupName) throws MelralorException {
		super.mashupFinishedWithResponse(mashupName);
		String status = "";

        if(response != null){
			switch(action){
				case "MULTIPROFILE" :{
                    LoginMultiprofileFragment.mProgressDialog.dismiss();
					try{
						// ERR is preset so any status other than OK or NOK ends in the default
						// error toast.
						status = "ERR";
						JSONObject jsonResponse = response.getJSONObject(HomeConstants.LOGIN_MULTIPROFILE_RESPONSE);
						if(jsonResponse != null){
							status = jsonResponse.getString("status");
						}
						
						switch(status){
                            case "OK":{
                                // The commit is synchronous, so HomeActivity, relaunched by
                                // loadDashboard without extras, reads the new roleId from these
                                // preferences.
                                SharedPreferences.Editor edit = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();
                                edit.putString("userData", jsonResponse.getString("userData"));
                                edit.putString("roleId", roleId);
                                edit.putString("profile", profile);
                                edit.commit();

                                getLoginMultiprofileFragment().loadDashboard();
                                NotificationCore.syncNotifications(true);
                                break;
                            }

                            case "NOK":{
								// Shows the server's message, or the default error text when the
								// reply has none.
								showToast(JsonParser.getString(jsonResponse, "message", getContext().getString(R.string.defaultError)));
								break;
							}

                            default:{
                                showToast(getContext().getString(R.string.defaultError));
                                break;
							}
						}

					}catch(JSONException e){
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
					
					break;
				}
				
				case HomeConstants.DAILY_LOGIN:{
					try {
						// A missing loginResponse or status throws; the exception is only logged
						// and no preferences change.
						JSONObject loginJSON = response.getJSONObject("loginResponse");
						status = loginJSON.getString("status");
						sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
						edit = sharedPref.edit();

						switch (status) {
							case "OK":
								// Each session field keeps its stored value when the reply omits
								// it.
								edit.putLong("dailyLogin", new Date().getTime());
								edit.putString("name", JsonParser.getString(loginJSON, "name", sharedPref.getString("name", "")));
								edit.putString("userToken", JsonParser.getString(loginJSON, "userToken", sharedPref.getString("userToken", "")));
								edit.putString("userId", JsonParser.getString(loginJSON, "userId", sharedPref.getString("userId", "")));
								edit.putString("userNC", JsonParser.getString(loginJSON, "userNC", sharedPref.getString("userNC", "")));
								edit.putString("profile", JsonParser.getString(loginJSON, "profile", sharedPref.getString("profile", "")));
								edit.commit();
								break;
							// A NOK reply resets the session to public values but still stamps
							// dailyLogin, so the next check waits a full interval. Any other
							// status writes nothing.
							case "NOK":
								edit.putBoolean("login", false);
								edit.putBoolean("isMultiprofile", false);
								edit.putString("numMaxList", "40");
								edit.putString("name", "");
								edit.putString("userToken", "NOMOODLE");
								edit.putString("userId", "public");
								edit.putString("userNC", "public");
								edit.putString("profile", "public");
								edit.putString("username", "");
								edit.putString("password", "");
								edit.putLong("dailyLogin", new Date().getTime());
								edit.putString("email", "");
								edit.putBoolean("showAlertDaily", true);
								edit.commit();

								Intent i = new Intent(HomeTask.this.getContext(), PublicInfoActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

								((Activity) getContext()).finish();
								if (ActivityMelralor.isVisible) {
									getContext().startActivity(i);
								}
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		}
	}
	
	@Override
	public void mashupNetworkError(Object mashupName) throws MelralorException{
		super.mashupNetworkError(mashupName);
		// The dialog is dismissed only for MULTIPROFILE, since a daily login never shows it.
		if ("MULTIPROFILE".equals(action)) {
			LoginMultiprofileFragment.mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void mashupFinishedWithError(Object mashupName) throws MelralorException {
		super.mashupFinishedWithError(mashupName);
		if ("MULTIPROFILE".equals(action)) {
			LoginMultiprofileFragment.mProgressDialog.dismiss();
		}
	}

	public LoginMultiprofileFragment getLoginMultiprofileFragment() {
		return loginMultiprofileFragment;
	}

	public void setLoginMultiprofileFragment(LoginMultiprofileFragment loginMultiprofileFragment) {
		this.loginMultiprofileFragment = loginMultiprofileFragment;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}
}
