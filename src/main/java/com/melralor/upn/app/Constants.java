/*
 * Holds app-wide configuration constants: login and logout endpoints, role names, request and
 * preference keys, and server and app credentials. It also has one helper that turns a stored
 * user-data string into a JSON object without throwing.
 */
package com.melralor.upn.app;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constants for application
 */
public class Constants {
	public static final String PROJECT_NAME = "sampleCampusApp";
	public static final String MASHUP_NAME = "MASHUP_NAME";
	public static final String PARAMETERS = "PARAMETERS";
	public static final String SENDER_ID = "SENDER_ID_PLACEHOLDER";

	public static final String URL_SAML_LOGIN = "https://saml.portal.example/saml2/login";

	/**
	 * Ends in an open query parameter, so callers must append the session index to build the
	 * logout request.
	 */
	public static final String LOGOUT_SAML_URL = "https://saml.portal.example/saml2/logout?sessionIndex=";

	public static final String ROLE_PROFFESOR = "ROLE_PROFFESOR";
	public static final String ROLE_STUDENT = "ROLE_STUDENT";
	public static final String ROLE_ALUMNI = "ROLE_ALUMNI";

	/**
	 * Read once, when the class is first loaded, from the running device's SDK level.
	 */
	public static final int API = Build.VERSION.SDK_INT;
	public static final boolean HAS_PUBLIC_ROLE = false;
    public static final String URL_PRIVACY = "http://www.campus.example/es/politica-privacidad";
    // URL's library and search job
	public static final String URL_LIBRARY = "https://library.campus.example/login";
	public static final String URL_JOB_SEARCH = "http://jobs.campus.example/";
    public static final String URL_QR = "URL_QR";
    public static final String KEY_URL_WEBVIEW = "urlWebview";
    public static final String SETTINGS_LANG = "es";

	public static final String SAML_URL = "https://saml.portal.example";

	public static final String FIELD_ID = "field_id";

	/**
	 * Preference and request-parameter key under which the user's banner identifier is stored and
	 * sent.
	 */
	public static final String BANNER_ID = "bannerId";

	public static final String PHONE = "phone";
	public static final String ADDRESS = "address";
	public static final String COMPANY_NAME = "companyName";
	public static final String COMPANY_POSITION = "companyPosition";
	public static final String COMPANY_ADDRESS = "companyAddress";

	public static final String VIDEO_STATUS = "video";

	/** URL server **/
	public static final String SERVER = "https://api.portal.example";

	public static final String APP_KEY = "APP_KEY_PLACEHOLDER";
	public static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

	public static final String ACTION = "ACTION";

	/**
	 * Parse failures, and null-pointer errors the parse may raise, are logged and give an empty
	 * JSONObject, so callers always get a usable object to put in request parameters.
	 */
	public static JSONObject getUserDataJSON(String userData) {
		try {
			return new JSONObject(userData);
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
