/*
 * Sends one runtime call, either a mashup invoke or a push registration, and routes its reply to a
 * single callback. Each call method first sets service and the active callback, clearing the other
 * callback, then builds the form fields and runs createRequest, addParams and executeRequest in
 * that order. getRequestUrl chooses the endpoint from service. Replies come back through
 * onResponse or onErrorResponse, which tell error from success by the status field and pass the
 * result to whichever callback is set. Because these are instance fields, a later call on the same
 * instance replaces the target of an earlier call's reply.
 */
package com.melralor.zubron.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Zubron against the melralor runtime:
 * POST url/melralor-rt/invoke with the fields appId, appKey, methodName, params (JSON text),
 * clientVersion, clientID and uuid; POST url/melralor-rt/push/register with uuid, token,
 * isGCMToken and userId. One instance serves one call.
 */
public class MelralorZubron extends Zubron {

    private static final String TAG = "MelralorZubron";

    /* Keys of turnInfo */
    public static final String MASHUP_NAME = "MASHUP_NAME";
    public static final String PARAMETERS = "PARAMETERS";

    /* Fields of the push registration */
    static final String TOKEN = "token";
    /**
     * Form field names of the push registration.
     */
    static final String IS_GCM_TOKEN = "isGCMToken";
    static final String USER_ID = "userId";
    /**
     * The reply envelope's status field; STATUS_ERR there marks an error reply.
     */
    static final String STATUS = "status";
    static final String STATUS_ERR = "ERR";
    static final String MESSAGE = "message";
    /* Preference keys holding the push token and the user */
    static final String PROPERTY_REG_ID = "registerId";

    private final String appId;
    private String mashupUserName;
    /**
     * Read by getRequestUrl; INVOKE until callRegister changes it.
     */
    private String service = INVOKE;

    /**
     * The call methods leave at most one of these two callbacks set; onResponse checks
     * mashupCallback first.
     */
    private ZubronMashupResponse mashupCallback;
    private ZubronPushResponse pushCallback;

    public MelralorZubron(String url, String appKey, String secretKey, String appId, Context context) {
        super(url, appKey, secretKey, context);
        this.appId = appId;
    }

    @Override
    protected String getRequestUrl() {
        // Drops one trailing SEPARATOR so that joining the path segments does not double it.
        String base = url.endsWith(SEPARATOR) ? url.substring(0, url.length() - 1) : url;
        if (SERVICE_REGISTER.equals(service)) {
            return base + SEPARATOR + MELRALOR_RT + SEPARATOR + PUSH + SEPARATOR + SERVICE_REGISTER;
        }
        return base + SEPARATOR + MELRALOR_RT + SEPARATOR + INVOKE;
    }

    @Override
    protected Map<String, String> createParams(Map<String, Object> params) {
        // Nested JSONObjects stay objects inside the JSON text; null values are left out.
        JSONObject json = new JSONObject();
        // With no params the PARAMS field is the empty object text "{}".
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                try {
                    Object value = entry.getValue();
                    // JSONObject.wrap turns maps, collections and arrays into JSON structures, so
                    // they nest inside the JSON text rather than being sent as their toString
                    // text.
                    if (!(value instanceof JSONObject || value instanceof org.json.JSONArray
                            || value instanceof String || value instanceof Number || value instanceof Boolean)) {
                        value = JSONObject.wrap(value);
                    }
                    json.put(entry.getKey(), value);
                } catch (JSONException e) {
                    Log.d(TAG, "Cannot add the param " + entry.getKey());
                }
            }
        }
        Map<String, String> map = new HashMap<>();
        // All params travel as one JSON text field; the caller adds the other fields to this map.
        map.put(PARAMS, json.toString());
        return map;
    }

    @Override
    public void callRegister(Boolean isGCMToken, String uuid, final ZubronPushResponse callback) {
        // Set before the request is built, so getRequestUrl and onResponse both see a
        // registration.
        this.service = SERVICE_REGISTER;
        this.pushCallback = callback;
        this.mashupCallback = null;
        // The token and user are read from the preferences file named after the package; missing
        // values are sent as "".
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Map<String, String> fields = new HashMap<>();
        fields.put(UUID, uuid);
        fields.put(TOKEN, prefs.getString(PROPERTY_REG_ID, ""));
        // A null isGCMToken is sent as "false".
        fields.put(IS_GCM_TOKEN, String.valueOf(isGCMToken != null && isGCMToken));
        fields.put(USER_ID, prefs.getString(USER_ID, ""));
        fields.put(APP_ID, appId);
        fields.put(APP_KEY, appKey);
        // The request is built first, then filled with the fields, then sent.
        createRequest(this, this);
        addParams(fields);
        executeRequest();
    }

    @Override
    public void callLogin(String uuid, HashMap<String, Object> turnInfo, ZubronMashupResponse callback) {
        // Login, mashup and logout differ only in the turnInfo they pass.
        invoke(uuid, turnInfo, callback);
    }

    @Override
    public void callMashup(String uuid, HashMap<String, Object> turnInfo, ZubronMashupResponse callback) {
        invoke(uuid, turnInfo, callback);
    }

    @Override
    public void setMashupUserName(String turnInfo) {
        this.mashupUserName = turnInfo;
    }

    @Override
    public void callLogout(String uuid, HashMap<String, Object> turnInfo, ZubronMashupResponse callback) {
        invoke(uuid, turnInfo, callback);
    }

    @SuppressWarnings("unchecked")
    private void invoke(String uuid, HashMap<String, Object> turnInfo, ZubronMashupResponse callback) {
        this.service = INVOKE;
        this.mashupCallback = callback;
        this.pushCallback = null;
        // PARAMETERS must be a Map to be sent; any other value sends "{}".
        Object parameters = turnInfo != null ? turnInfo.get(PARAMETERS) : null;
        Map<String, String> fields = createParams(parameters instanceof Map ? (Map<String, Object>) parameters : null);
        fields.put(APP_ID, appId);
        fields.put(APP_KEY, appKey);
        // A missing MASHUP_NAME is sent as the text "null" through String.valueOf; a null turnInfo
        // sends "".
        fields.put(METHOD, turnInfo != null ? String.valueOf(turnInfo.get(MASHUP_NAME)) : "");
        fields.put(CLIENT_VERSION, CLIENT_VERSION_VALUE);
        fields.put(CLIENT_ID, CLIENT_ID_VALUE);
        fields.put(UUID, uuid);
        createRequest(this, this);
        addParams(fields);
        executeRequest();
    }

    @Override
    public void onResponse(String response) {
        JSONObject json;
        try {
            // A null or unparsable body is replaced by an error envelope, so callbacks always get
            // a JSONObject and take the error path.
            json = new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            json = errorObject(UNKNOW_ERROR);
        }
        // optString gives "" when status is absent, so a reply without a status counts as success.
        boolean isError = STATUS_ERR.equals(json.optString(STATUS));
        try {
            if (mashupCallback != null) {
                if (isError) {
                    mashupCallback.mashupFinishedWithError(json);
                } else {
                    mashupCallback.mashupFinishedWithResponse(json);
                }
            } else if (pushCallback != null) {
                if (isError) {
                    pushCallback.pushFinishedWithError(json);
                } else {
                    pushCallback.pushFinishedWithResponse(json);
                }
            }
        } catch (MelralorException e) {
            Log.e(TAG, "Error handling the response", e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // error itself may be null, so both it and its networkResponse are checked.
        NetworkResponse networkResponse = error != null ? error.networkResponse : null;
        // Logs the timeout text, the HTTP status code, or the error's text, in that order of
        // preference.
        Log.d(TAG, "Network error: " + (error instanceof TimeoutError ? ERR_TIMEOUT
                : networkResponse != null ? String.valueOf(networkResponse.statusCode) : String.valueOf(error)));
        try {
            if (mashupCallback != null) {
                mashupCallback.mashupNetworkError(error);
            } else if (pushCallback != null) {
                // The push callback gets the VolleyError through its error method, since it has no
                // separate network error method.
                pushCallback.pushFinishedWithError(error);
            }
        } catch (MelralorException e) {
            Log.e(TAG, "Error handling the network error", e);
        }
    }

    /**
     * Uses the same envelope shape as a server error, so onResponse's status check sends it to the
     * error callbacks.
     */
    private static JSONObject errorObject(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put(STATUS, STATUS_ERR);
            json.put(MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
