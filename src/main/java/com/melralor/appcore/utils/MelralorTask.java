package com.melralor.appcore.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.melralor.appcore.R;
import com.melralor.appcore.core.Constants;
import com.melralor.zubron.api.MelralorZubron;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Base of the tasks that call a mashup. executeTask decides what to call; callMashup sends the
 * request and the reply comes back through the three callbacks, which subclasses override and
 * call first through super:
 * - mashupFinishedWithResponse: the reply is left in response (null when it is not JSON);
 * - mashupFinishedWithError: the server answered {"status":"ERR",...}; the reply goes to
 *   mashupFinishedWithResponse instead when forceToResponse is set;
 * - mashupNetworkError: the request did not get through.
 * Error toasts are shown only when showError is set. The dialog, when given, is shown while the
 * request runs and closed when it ends.
 */
public abstract class MelralorTask implements ZubronMashupResponse {

	private static final String TAG = MelralorTask.class.getSimpleName();

	protected Context context;
	protected JSONObject response;
	protected boolean showError = false;
	protected boolean forceToResponse = false;
	protected ProgressDialog dialog;

	public MelralorTask(Context context) {
		this.context = context;
	}

	public abstract boolean executeTask(String action, String mashupName, HashMap<String, Object> params);

	/**
	 * Sends the mashup with the params. True when the request went out.
	 */
	public boolean callMashup(String mashupName, HashMap<String, Object> params) {
		if (mashupName == null || context == null) {
			Log.e(TAG, "Cannot call the mashup " + mashupName);
			return false;
		}
		HashMap<String, Object> turnInfo = new HashMap<>();
		turnInfo.put(MelralorZubron.MASHUP_NAME, mashupName);
		turnInfo.put(MelralorZubron.PARAMETERS, params != null ? params : new HashMap<String, Object>());
		try {
			MelralorZubron zubron = UtilsMelralor.getZubron(context);
			showDialog();
			zubron.callMashup(UtilsMelralor.getUUID(), turnInfo, new ZubronMashupResponse() {
				@Override
				public void mashupFinishedWithResponse(Object result) throws MelralorException {
					MelralorTask.this.mashupFinishedWithResponse(result);
				}

				@Override
				public void mashupFinishedWithError(Object result) throws MelralorException {
					if (forceToResponse) {
						MelralorTask.this.mashupFinishedWithResponse(result);
					} else {
						MelralorTask.this.mashupFinishedWithError(result);
					}
				}

				@Override
				public void mashupNetworkError(Object result) throws MelralorException {
					MelralorTask.this.mashupNetworkError(result);
				}
			});
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Cannot call the mashup " + mashupName, e);
			dismissDialog();
			return false;
		}
	}

	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		dismissDialog();
		response = null;
		if (result instanceof JSONObject) {
			response = (JSONObject) result;
		} else if (result != null) {
			try {
				response = new JSONObject(result.toString());
			} catch (JSONException e) {
				Log.e(TAG, "The reply is not JSON: " + result);
			}
		}
	}

	@Override
	public void mashupFinishedWithError(Object result) throws MelralorException {
		dismissDialog();
		response = null;
		if (showError) {
			String message = null;
			if (result instanceof JSONObject) {
				message = JsonParser.getString((JSONObject) result, Constants.MESSAGE, null);
			}
			showToast(message != null && message.length() > 0 ? message : context.getString(R.string.defaultError));
		}
	}

	@Override
	public void mashupNetworkError(Object result) throws MelralorException {
		dismissDialog();
		response = null;
		if (showError) {
			showToast(context.getString(R.string.networkError));
		}
	}

	/**
	 * True when the data is older than the pref secondsToRefreshList (milliseconds), or has no date.
	 */
	protected boolean isTimeToRefresh(Date lastUpdate) {
		if (lastUpdate == null) {
			return true;
		}
		SharedPreferences prefs = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
		long secondsToRefresh = prefs.getLong(Constants.SECONDS_TO_REFRESH_LIST, Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);
		return new Date().getTime() - lastUpdate.getTime() > secondsToRefresh;
	}

	/**
	 * The items of the array under arrayKey, each as a map of the given fields ("" when absent).
	 */
	public ArrayList<HashMap<String, String>> getListFromArray(JSONObject obj, String arrayKey, String[] fieldKeys) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		JSONArray array = obj != null ? obj.optJSONArray(arrayKey) : null;
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			HashMap<String, String> map = new HashMap<>();
			for (String field : fieldKeys) {
				map.put(field, JsonParser.getString(item, field, ""));
			}
			list.add(map);
		}
		return list;
	}

	public boolean isConnectedToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public Context getContext() {
		return context;
	}

	public void showToast(String message) {
		if (context != null && message != null) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	private void showDialog() {
		try {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			Log.d(TAG, "Cannot show the dialog");
		}
	}

	private void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.d(TAG, "Cannot close the dialog");
		}
	}
}
