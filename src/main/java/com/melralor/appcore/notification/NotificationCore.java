/*
 * Keeps the profile-keyed notification model in step with the server and with the screens.
 * syncNotifications needs a logged-in user and a configured sync mashup, registers the push token,
 * then replaces the profile's list and stamps the sync time on an OK response. markRead updates
 * the local model first and only then calls the server, so the list changes even when the server
 * call fails. Each change is announced through the single static observable; highlightingIcon
 * reads unread counts from the same model.
 */
package com.melralor.appcore.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.notification.model.NotificationCoreVO;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ObservableObject;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.zubron.api.MelralorZubron;
import com.melralor.zubron.api.ZubronMashupResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Notifications of the user: sync with the server, unread badges and mark as read. Observers of
 * getObservableObject() are told "com.melralor.notification" whenever they change.
 */
public class NotificationCore {

	private static final String TAG = NotificationCore.class.getSimpleName();

	private static final String MODULE = "notification";
	/** Keys of the mashup names in notification_config.json. */
	private static final String MASHUP_SYNC = "sync";
	private static final String MASHUP_MARK_READ = "mark_read";

	private static final String RESPONSE_SYNC = "notificationResponse";
	private static final String NOTIFICATIONS = "notifications";

	/**
	 * One observable for the whole process; every change is announced with
	 * modelNotificationUpdated and KEY_NOTIFICATION.
	 */
	private static final ObservableObject observableObject = new ObservableObject();
	/**
	 * Guards against overlapping sync requests; it is cleared on every callback and in the catch,
	 * so a failure does not block later syncs.
	 */
	private static boolean isSyncing = false;

	public static ObservableObject getObservableObject() {
		return observableObject;
	}

	private static SharedPreferences getUser() {
		return Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
	}

	private static HashMap<String, Object> getTurnInfo(String mashupName, HashMap<String, Object> params) {
		HashMap<String, Object> turnInfo = new HashMap<>();
		turnInfo.put(MelralorZubron.MASHUP_NAME, mashupName);
		turnInfo.put(MelralorZubron.PARAMETERS, params);
		return turnInfo;
	}

	/**
	 * Fetches the notifications of the logged-in user, unless the last sync is more recent than the
	 * pref secondsToSyncNotifications (ms) and force is false.
	 */
	public static void syncNotifications(boolean force) {
		final SharedPreferences user = getUser();
		// No sync while logged out or while a request is in flight; the login check comes before
		// the interval check.
		if (!user.getBoolean(Constants.LOGIN, false) || isSyncing) {
			return;
		}
		long lastSync = user.getLong(Constants.DATE_SYNC_NOTIFICATIONS, 0);
		long secondsToSync = user.getLong(Constants.SECONDS_TO_SYNC_NOTIFICATIONS, Constants.DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS);
		// The interval is in milliseconds like the timestamp: with the last sync at 5000 and an
		// interval of 60000, a call at 65000 returns (60000 <= 60000) and one at 65001 proceeds.
		if (!force && new Date().getTime() - lastSync <= secondsToSync) {
			return;
		}
		String mashupName = ModulesModel.getInstance().getMashupName(MODULE, MASHUP_SYNC);
		// Nothing is sent without a sync mashup; getMashupName falls back to the app module when
		// no notification module is loaded.
		if (mashupName == null) {
			return;
		}
		// Captured now, so the response is stored under the profile the request was made for, even
		// if the pref changes meanwhile.
		final String profile = user.getString(Constants.PROFILE, Constants.PUBLIC_ROLE);
		HashMap<String, Object> params = new HashMap<>();
		params.put(Constants.USER_ID, user.getString(Constants.USER_ID, ""));
		params.put(Constants.USER_NC, user.getString(Constants.USER_NC, ""));
		params.put(Constants.PROFILE, profile);
		params.put(Constants.ROLE_ID, user.getString(Constants.ROLE_ID, ""));
		params.put(Constants.USER_TOKEN, user.getString(Constants.USER_TOKEN, ""));

		// Runs before each sync, but sends only when a token exists and the user differs from the
		// last one registered.
		RegisterUser.registerUser(user.getString(Constants.USER_ID, null));

		isSyncing = true;
		try {
			UtilsMelralor.getZubron(Constants.CONTEXT).callMashup(UtilsMelralor.getUUID(), getTurnInfo(mashupName, params), new ZubronMashupResponse() {
				@Override
				public void mashupFinishedWithResponse(Object response) {
					isSyncing = false;
					JSONObject sync = ((JSONObject) response).optJSONObject(RESPONSE_SYNC);
					// A non-OK status leaves the stored list and the sync time unchanged.
					if (sync == null || !Constants.OK.equals(JsonParser.getString(sync, Constants.STATUS, ""))) {
						return;
					}
					JSONArray array = sync.optJSONArray(NOTIFICATIONS);
					ArrayList<NotificationCoreVO> list = new ArrayList<>();
					// A missing notifications array yields an empty list, which still replaces the
					// stored one; entries that are not objects are skipped.
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject item = array.optJSONObject(i);
						if (item == null) {
							continue;
						}
						NotificationCoreVO vo = new NotificationCoreVO();
						vo.setId(JsonParser.getString(item, "id", ""));
						vo.setCode(JsonParser.getString(item, "code", ""));
						vo.setIdA(JsonParser.getString(item, "idA", ""));
						vo.setIdB(JsonParser.getString(item, "idB", ""));
						vo.setTitle(JsonParser.getString(item, "title", ""));
						vo.setMessage(JsonParser.getString(item, "message", ""));
						vo.setDate(JsonParser.getString(item, "date", ""));
						vo.setRead(JsonParser.getBoolean(item, "read", false));
						list.add(vo);
					}
					// Replace, persist, stamp the sync time, then notify: observers reload only
					// after the model holds the new list.
					NotificationCoreModel.getInstance().setNotifications(profile, list);
					NotificationCoreModel.getInstance().persistData();
					getUser().edit().putLong(Constants.DATE_SYNC_NOTIFICATIONS, new Date().getTime()).commit();
					observableObject.modelNotificationUpdated(Constants.KEY_NOTIFICATION);
				}

				@Override
				public void mashupFinishedWithError(Object response) {
					isSyncing = false;
					Log.d(TAG, "Cannot sync the notifications: " + response);
				}

				@Override
				public void mashupNetworkError(Object response) {
					isSyncing = false;
					Log.d(TAG, "Cannot sync the notifications: " + response);
				}
			});
		} catch (Exception e) {
			isSyncing = false;
			Log.e(TAG, "Cannot sync the notifications", e);
		}
	}

	/**
	 * Marks as read at once the notifications with that code and, where given, item id (idA) and
	 * course or thread id (idB), tells the observers, and tells the server.
	 */
	public static void markRead(String code, String idA, String idB) {
		SharedPreferences user = getUser();
		String profile = user.getString(Constants.PROFILE, Constants.PUBLIC_ROLE);
		// Persists only when the model reports a change, but observers are notified either way.
		if (NotificationCoreModel.getInstance().markRead(profile, code, idA, idB)) {
			NotificationCoreModel.getInstance().persistData();
		}
		observableObject.modelNotificationUpdated(Constants.KEY_NOTIFICATION);

		String mashupName = ModulesModel.getInstance().getMashupName(MODULE, MASHUP_MARK_READ);
		// The server is told only for a logged-in user with a configured mark_read mashup; the
		// local change above happens regardless. Null ids go out as empty strings.
		if (!user.getBoolean(Constants.LOGIN, false) || mashupName == null) {
			return;
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put(Constants.USER_ID, user.getString(Constants.USER_ID, ""));
		params.put("code", code);
		params.put("idA", idA != null ? idA : "");
		params.put("idB", idB != null ? idB : "");
		try {
			UtilsMelralor.getZubron(Constants.CONTEXT).callMashup(UtilsMelralor.getUUID(), getTurnInfo(mashupName, params), new ZubronMashupResponse() {
				// Success needs no handling because the model was already updated.
				@Override
				public void mashupFinishedWithResponse(Object response) {
				}

				@Override
				public void mashupFinishedWithError(Object response) {
					Log.d(TAG, "Cannot mark as read: " + response);
				}

				@Override
				public void mashupNetworkError(Object response) {
					Log.d(TAG, "Cannot mark as read: " + response);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Cannot mark as read", e);
		}
	}

	/**
	 * Shows on each TextView the number of unread notifications of its code, or hides it.
	 */
	public static void highlightingIcon(HashMap<String, TextView> resources) {
		highlightingIcon(resources, null);
	}

	/**
	 * Same, counting only the notifications of the course.
	 */
	public static void highlightingIcon(HashMap<String, TextView> resources, String courseId) {
		if (resources == null) {
			return;
		}
		String profile = getUser().getString(Constants.PROFILE, Constants.PUBLIC_ROLE);
		for (Map.Entry<String, TextView> entry : resources.entrySet()) {
			TextView textView = entry.getValue();
			if (textView == null) {
				continue;
			}
			// The map key is the notification code passed to the model, and a count of 0 or less
			// hides the badge with GONE.
			int unread = NotificationCoreModel.getInstance().getUnread(profile, entry.getKey(), courseId);
			if (unread > 0) {
				textView.setText(String.valueOf(unread));
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tells the observers to repaint their badges.
	 */
	public static void notifyUpdateCategories() {
		// Sends the same key as a real change, so observers such as NotificationActivity reload
		// even when nothing changed.
		observableObject.modelNotificationUpdated(Constants.KEY_NOTIFICATION);
	}
}
