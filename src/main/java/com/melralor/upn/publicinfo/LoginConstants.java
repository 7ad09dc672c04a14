/*
 * String keys shared by the login screens: method names and action tags passed to
 * LoginTask.executeTask, the SAML page that AuthenticationSamlActivity loads first, and key names
 * for stored or returned values.
 */
package com.melralor.upn.publicinfo;

public class LoginConstants {

    /**
     * Non-alumni SAML logins use V4 and alumni V5; LoginFragment passes a V3 name as a literal
     * instead.
     */
    public static final String AUTH_LOGIN_CLIENT = "authLoginClientV4";
    public static final String AUTH_LOGIN_ALUMNI = "authLoginClientV5";
    public static final String AUTH_LOGIN_HELP = "authLoginHelp";
    public static final String ACTION_DAILY_LOGIN = "ACTION_DAILY_LOGIN";
    public static final String ACTION_MULTIPROFILE = "ACTION_MULTIPROFILE";
    public static final String ACTION_HOW_TO_LOGIN = "ACTION_HOW_TO_LOGIN";
    public static final String ACTION_LOGIN = "ACTION_LOGIN";

    public static final String URL_SAML_LOGIN_DEV = "https://saml.portal.example/saml2/login";
    public static final String SAML_USER_NAME = "SAML_USER_NAME";
    public static final String SAML_SESSION_INDEX = "SAML_SESSION_INDEX";

    public static final String LOGIN_RESPONSE = "loginResponse";
    public static final String HELP_RESPONSE = "helpResponse";
    public static final String INFORMATION = "information";
}
