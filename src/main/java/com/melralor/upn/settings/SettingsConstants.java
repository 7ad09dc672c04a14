package com.melralor.upn.settings;

/**
 * For preferences and settings related
 */
public class SettingsConstants {
    //Send Intent Action for save notification settings
    public static final String ACTION_SAVE_NOTIFICATION_PREFERENCES = "ACTION_SAVE_NOTIFICATION_PREFERENCES";

    //Send Intent Action for get notification settings
    public static final String ACTION_GET_NOTIFICATION_PREFERENCES = "ACTION_GET_NOTIFICATION_PREFERENCES";

    //To send user notification setting to server
    public static final String NOTIF_SAVE_USER_PREFERENCE = "notifSaveUserPreference";

    //Response wrapper of the notification categories
    public static final String CATEGORIES_RESPONSE = "categoriesResponse";

    //Response wrapper of the saved notification settings
    public static final String NOTIF_SAVE_USER_PREFERENCE_RESPONSE = "notifSaveUserPreferenceResponse";
}
