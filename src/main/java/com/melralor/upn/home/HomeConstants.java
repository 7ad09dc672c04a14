/*
 * Action names, argument keys and request names shared by HomeActivity, LoginMultiprofileFragment
 * and HomeTask, compared by value.
 */
package com.melralor.upn.home;

public class HomeConstants {
	
	// ACCIONES DE LOS TASK
	public static final String LOGIN_MULTIPROFILE_RESPONSE = "loginMultiprofileResponse";
	public static final String DAILY_LOGIN = "DAILY_LOGIN";
	public static final String CHANGE_PROFILE = "changeProfile";
	public static final String AUTH_LOGIN_MULTIPROFILE_CLIENT ="authLoginMultiprofileClient";
}
