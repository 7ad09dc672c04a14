/*
 * Shared constants: preference keys, request and JSON field names, color keys for module styling,
 * and default refresh intervals. Most are plain strings that ActivityMelralor, DailyLoginImpl and
 * other classes use to reach stored preferences or server fields, so changing a value changes
 * which entry they read or write. CONTEXT and the DEFAULT_* intervals are non-final statics that
 * code can reassign at runtime.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.os.Build;

public class Constants {

	//Constants
	public static final String OK = "OK";
	public static final String NOK = "NOK";

	public static final String STATUS_ERR = "ERR";
	/**
	 * Device and request field names; DailyLoginImpl sends the device UUID under DEVICEID.
	 */
	public static final String DEVICEID = "deviceId";
	public static final String PLATFORM = "platform";
	public static final String VERSION = "version";
	public static final String OS_VERSION = "os_version";
	public static final String ANDROID = "android";
	public static final String MODEL = "model";
	public static final String PROJECT = "project";
	public static final String MESSAGE = "message";
	public static final String URLS = "urls";
	public static final String MORE_CONFIG_DATA = "moreConfigData";
	public static final String MORE_DATA = "moreData";
	/**
	 * LOGIN is a boolean preference that DailyLoginImpl.shouldExecute requires to be true;
	 * DAILY_LOGIN holds the time of the last successful daily login in milliseconds.
	 */
	public static final String LOGIN = "login";
	public static final String USER_DATA = "userData";
	public static final String DAILY_LOGIN = "dailyLogin";

	/////////// USER ////////////
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	/**
	 * When ActivityMelralor reads PROFILE for the badge count, it falls back to PUBLIC_ROLE.
	 */
	public static final String PROFILE = "profile";
	public static final String ROLE_ID = "roleId";
	public static final String ROLE = "role";
	public static final String NAME = "name";
	public static final String SHORT_NAME = "shortname";
	public static final String USER_FULL_NAME = "userFullName";
	public static final String USER_TOKEN = "userToken";
	/**
	 * After clearing the preferences, DailyLoginImpl.onError writes fresh UUIDs under USER_ID and
	 * USER_NC.
	 */
	public static final String USER_ID = "userId";
	public static final String USER_NC = "userNC";
	public static final String LANG = "lang";
	///////////////////////////
	public static final String SOURCE = "source";
	public static final String NO_MOODLE = "NOMOODLE";
	public static final String SOURCE_MOOCOM = "MOOCOM";
	public static final String SOURCE_MOODLE = "MOODLE";
	public static final String SOURCE_BOTH = "BOTH";
	public static final String ALL = "all";
	/////////////////////////
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String DEPARTMENT = "department";
	public static final String HELP_TITLE = "title";
	public static final String HELP_DESC = "detail";
	public static final String USER_NAME = "userName";

	//Android versions
	public static final int API = android.os.Build.VERSION.SDK_INT;

	//Shared preferences
	public final static String PROPERTY_REG_ID = "registerId";
	/**
	 * Boolean preference; when ActivityMelralor.onCreate finds it true, it clears it and runs the
	 * post-update work.
	 */
	public final static String APP_UPDATED = "com.melralor.app-updated";
	public final static String FORCE_UPDATE_APP = "forceUpdateApp";
	public final static String ADDRESS = "address";
	public final static String ADDRESS1 = "address1";
	public static final String COMPANY_NAME = "companyName";
	public static final String COMPANY_POSITION = "companyPosition";
	public static final String DISTRICT = "district";
	public static final String WORK_TYPE = "workType";
	public static final String PROVINCE = "province";
	public static final String EMPLOYMENT_TYPE = "employmentType";
	public static final String JOB_STATUS = "jobStatus";
	public static final String LINKEDIN_URL = "linkedinUrl";
	//For DashMyCollege
	public static final String IS_MULTIPROFILE = "isMultiprofile";
	public static final String FIRST_TIME = "firstTime";
	public static final String BACKGROUND_POSITION = "backgroundPosition";
	public static final String DATE_BACKGROUND = "dateBackground";

	//Refresh time for configuration
	public static Long DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG = Long.valueOf(6*60*60*1000);
	public static Long DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN = Long.valueOf(1*60*60*1000);
	public static Long DEFAULT_SECONDS_TO_REFRESH_LIST = Long.valueOf(30*60*1000);
	public static Long DEFAULT_SECONDS_TO_CHANGE_BACKGROUND = Long.valueOf(8*60*60*1000);
	public static Long DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS = Long.valueOf(30*60*1000);

	/**
	 * Preference keys whose stored longs override the defaults above; DailyLoginImpl reads
	 * SECONDS_TO_CHECK_DAILY_LOGIN with its default as the fallback.
	 */
	public final static String SECONDS_TO_SYNC_DEVICE_CONFIG = "secondsToSyncDeviceConfig";
	public final static String SECONDS_TO_REFRESH_LIST = "secondsToRefreshList";
	public final static String SECONDS_TO_CHANGE_BACKGROUND = "secondsToChangeBackground";
	public final static String SECONDS_TO_CHECK_DAILY_LOGIN="secondsToCheckDailyLogin";
	public final static String SECONDS_TO_SYNC_NOTIFICATIONS ="secondsToSyncNotifications";
	public final static String TIME_TO_SYNC_DEVICE_CONFIG = "timeToSyncDeviceConfig";

	//Other constants
	public static final String NO_IMAGE = "http://www.appvendor.example/noimage";
	/**
	 * Profile used when none is stored, and the role key under which ModulesModel supplies the
	 * class that DailyLoginImpl.onError opens.
	 */
	public static final String PUBLIC_ROLE = "public";
	/**
	 * Must be assigned before ActivityMelralor or DailyLoginImpl is first used; both read
	 * preferences through it.
	 */
	public static Context CONTEXT;
	public static final String HAS_CATEGORIES = "HAS_CATEGORIES";
	/**
	 * Keys that ActivityMelralor.getColor looks up both in ModulesModel and in an activity's
	 * colorsMap; HEADER_BACKGROUND_IMAGE is the colorsMap key for the header image name.
	 */
	public static final String HEADER_BACKGROUND_COLOR = "header_background_color";
	public static final String HEADER_BACKGROUND_IMAGE = "header_background_image";
	public static final String HEADER_TITLE_COLOR = "header_title_color";
	public static final String HEADER_SUBTITLE_COLOR = "header_subtitle_color";
	public static final String HEADER_BOTTOM_LINE_COLOR = "header_bottom_line_color";
	public static final String STATUS_BAR_COLOR = "status_bar_color";
	/**
	 * Further color keys for the same lookup.
	 */
	public static final String BACKGROUND_COLOR1 = "background_color1";
	public static final String TEXT_COLOR1 = "text_color1";
	public static final String TEXT_COLOR1_OVER_BG1 = "text_color1_over_bg1";
	public static final String BACKGROUND_COLOR2 = "background_color2";
	public static final String TEXT_COLOR2 = "text_color2";
	public static final String TEXT_COLOR2_OVER_BG1 = "text_color2_over_bg1";
	public static final String TEXT_COLOR2_OVER_BG2 = "text_color2_over_bg2";
	public static final String TEXT_COLOR1_OVER_BG2 = "text_color1_over_bg2";
	public static final String TEXT_COLOR3 = "text_color3";
	public static final String KEY_APPEARANCE = "appearance";
	public static final String KEY_TABS = "com.melralor.tabs";
	public static final String KEY_CONTENT = "com.melralor.content";
	public static final String KEY_COURSE = "course";
	public static final String KEY_NOTIFICATION = "com.melralor.notification";
	public static final String KEY_NO_KEY = "com.melralor.noKey";
	public static final String KEY_DASH_STUDENT = "com.melralor.dashStudent";
	public static final String KEY_DASH_PROFESSOR = "com.melralor.dashProfessor";
	public static final String KEY_DASH_ALUMNI = "com.melralor.alumni";
	public static final String KEY_SHOW_ALERT = "com.melralor.showAlert";
	public static final String KEY_LOAD_DASHBOARD = "com.melralor.loadDashboard";
	public static final String KEY_CLASS = "class";
	public static final String KEY_TYPE = "com.melralor.type";
	public static final String KEY_KEY = "com.melralor.key";
	public static final String KEY_URL_WEBVIEW = "urlWebview";
	public static final String KEY_PARTICIPANT = "participant";

	public static final String NUM_MAX = "numMax";
	public static final String NUM_MAX_LIST = "numMaxList";

	public static final String STATUS = "status";
	public static final String SUCCESS = "success";
	/**
	 * A number kept as a String, so callers pass or parse it as text.
	 */
	public static final String SETTINGS_NUM_MAX = "40";

	public static final String DATE_SYNC_NOTIFICATIONS = "dateSyncNotifications";

	/**
	 * Module key that DailyLoginImpl.onError pairs with PUBLIC_ROLE to find the public screen
	 * class.
	 */
	public static final String DEFAULT_KEY = "app";
	public static final String SHARE_WORK_EXP = "shareWorkExp";
	public static final String SHARE_LOCATION = "shareLocation";
}
