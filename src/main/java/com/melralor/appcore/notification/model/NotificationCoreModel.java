package com.melralor.appcore.notification.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Notifications of each profile, kept in the preferences.
 */
public class NotificationCoreModel {

	private static final String KEY_PREF = "NotificationCoreModel";
	private static final String KEY_NOTIFICATIONS = "notifications";

	private static NotificationCoreModel instance;

	private HashMap<String, ArrayList<NotificationCoreVO>> notifications;

	@SuppressWarnings("unchecked")
	private NotificationCoreModel() {
		SharedPreferences sp = Constants.CONTEXT.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
		try {
			notifications = (HashMap<String, ArrayList<NotificationCoreVO>>) ObjectSerializer.deserialize(sp.getString(KEY_NOTIFICATIONS, null));
		} catch (IOException | ClassCastException e) {
			e.printStackTrace();
		}
		if (notifications == null) {
			notifications = new HashMap<>();
		}
	}

	public static synchronized NotificationCoreModel getInstance() {
		if (instance == null) {
			instance = new NotificationCoreModel();
		}
		return instance;
	}

	public synchronized void persistData() {
		SharedPreferences.Editor editor = Constants.CONTEXT.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE).edit();
		try {
			editor.putString(KEY_NOTIFICATIONS, ObjectSerializer.serialize(notifications));
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String getCurrentProfile() {
		return Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE)
				.getString(Constants.PROFILE, Constants.PUBLIC_ROLE);
	}

	public synchronized ArrayList<NotificationCoreVO> getNotifications(String profile) {
		ArrayList<NotificationCoreVO> list = notifications.get(profile);
		return list != null ? list : new ArrayList<NotificationCoreVO>();
	}

	public synchronized void setNotifications(String profile, ArrayList<NotificationCoreVO> list) {
		notifications.put(profile, list);
	}

	/** Whether value matches id; a null or empty id matches anything. */
	private static boolean matches(String id, String value) {
		return id == null || id.length() == 0 || id.equals(value);
	}

	/**
	 * Number of unread notifications of the profile with that code and, when given, course or
	 * thread id (idB).
	 */
	public synchronized int getUnread(String profile, String code, String idB) {
		int count = 0;
		for (NotificationCoreVO vo : getNotifications(profile)) {
			if (!vo.isRead() && code.equals(vo.getCode()) && matches(idB, vo.getIdB())) {
				count++;
			}
		}
		return count;
	}

	public synchronized int getTotalUnread(String profile) {
		int count = 0;
		for (NotificationCoreVO vo : getNotifications(profile)) {
			if (!vo.isRead()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Whether the current profile has an unread notification with that code, course or thread id
	 * (idB) and item id (idA); a null id matches any.
	 */
	public synchronized boolean isNotificationUnread(String code, String idB, String idA) {
		for (NotificationCoreVO vo : getNotifications(getCurrentProfile())) {
			if (!vo.isRead() && code != null && code.equals(vo.getCode())
					&& matches(idA, vo.getIdA()) && matches(idB, vo.getIdB())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks as read the unread notifications of the profile with that code and, where given, idA
	 * and idB. True when one changed.
	 */
	public synchronized boolean markRead(String profile, String code, String idA, String idB) {
		boolean changed = false;
		for (NotificationCoreVO vo : getNotifications(profile)) {
			if (!vo.isRead() && code != null && code.equals(vo.getCode())
					&& matches(idA, vo.getIdA()) && matches(idB, vo.getIdB())) {
				vo.setRead(true);
				changed = true;
			}
		}
		return changed;
	}

	public synchronized void removeModel(String profile) {
		notifications.remove(profile);
		persistData();
	}
}
