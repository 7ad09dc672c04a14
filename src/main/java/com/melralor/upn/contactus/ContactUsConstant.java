/*
 * Names of the service methods that the contacts task calls, and of the JSON response objects it
 * reads their results from.
 */
package com.melralor.upn.contactus;

public class ContactUsConstant {

    public static final String RESPONSE_TIDINGS = "contactsResponse";
    public static final String RESPONSE_TIDINGS_CLIENT = "contactUs";
    public static final String CONTACT_GET_CONTACT_CLIENT = "contactsGetListClientV2";
    public static final String CONTACT_GET_CONTACT_CLIENT_ALUMINI = "contactUsClient";

}
