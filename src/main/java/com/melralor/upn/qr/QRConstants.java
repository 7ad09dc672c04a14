/*
 * Service name, response key and task type shared by the QR scan screen and its task.
 */
package com.melralor.upn.qr;

public class QRConstants {

    public static final String QR_GET_URL_CLIENT = "eventsPortalRegistrationAttendanceClientV3";
    public static final String QR_RESPONSE = "eventsPortalRegistrationResponse";

    // typeTask Constants
    public static final String QR = "QR";

}
