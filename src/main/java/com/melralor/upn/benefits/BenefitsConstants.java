package com.melralor.upn.benefits;

/**
 * Common constants library shared across benefits sub-module
 *
 */

public class BenefitsConstants {
	
	/**
	 * KEY_BENEFITS_COLAB:<br>
	 * KEY_BENEFITS_ADMIN:<br>
	 * Key of the module Benefits
	 */
	public static final String KEY_BENEFITS_COLAB = "colab";
	/**
	 * Values for module keys.
	 */
	public static final String KEY_BENEFITS_ADMIN = "admin";
	/**
	 * Used both as the arguments key for the module key and as the activity's keyModule value.
	 */
	public static final String KEY_BENEFITS = "benefits";
	
	/**
	 * GET_LIST:<br>
	 * GET_FILTERS:<br>
	 * GET_CATEGORY_NOTIF_LIST:<br>
	 * GET_REGION_NOTIF_LIST:<br>
	 * GET_FILTERS_REFRESH:<br>
	 * SAVE_CATEGORY_NOTIF_LIST:<br>
	 * get using getMethodName of Mashup
	 */
	public static final String GET_LIST = "getList";
	public static final String GET_FILTERS = "getFilters";
	/**
	 * Sent with GET_USER_PREFERENCES_CLIENT when the category preferences screen loads.
	 */
	public static final String GET_CATEGORY_NOTIF_LIST = "getCategoryNotifList";
	public static final String GET_REGION_NOTIF_LIST = "getRegionNotifList";
	public static final String GET_FILTERS_REFRESH = "getFiltersRefresh";
	/**
	 * Sent with SAVE_USER_PREFERENCES_CLIENT, along with userId, category_id and region_id.
	 */
	public static final String SAVE_CATEGORY_NOTIF_LIST = "saveCategoryNotifList";
	
	/**
	 * CATEGORY_LIST:<br>
	 * REGION_LIST:<br>
	 * use to passed the filter data of the myBenefits between the mashups
	 */
	public static final String CATEGORY_LIST = "categoryList";
	public static final String REGION_LIST = "regionList";
	
	/**
	 * GET_USER_PREFERENCES_CLIENT:<br>
	 * SAVE_USER_PREFERENCES_CLIENT:<br>
	 * client method names passed to the benefits task
	 */
	public static final String GET_USER_PREFERENCES_CLIENT = "getUserPreferencesClient";
	public static final String SAVE_USER_PREFERENCES_CLIENT = "saveUserPreferencesClient";
	
	/**
	 * SELECTED_SEARCH:<br>
	 * SELECTED_REGION:<br>
	 * SELECTED_CATEGORY:<br>
	 * use for filtering <br>
	 */
	public static final String SELECTED_SEARCH = "selectedSearch";
	public static final String SELECTED_REGION = "selectedRegion";
	public static final String SELECTED_CATEGORY = "selectedCategory";
	
	/**
	 * Same literal that BenefitsActivity passes to NotificationCore.markRead.
	 */
	public static final String BEN = "ben";
	public static final String BENEFITS_LIST = "benefitsList";

	public static final String BENEFITS_GET_BENEFITS_LIST_CLIENT = "benefitsGetBenefitsListClient";
	public static final String BENEFITS_LIST_RESPONSE = "benefitsGetBenefitsListResponse";


}
