package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): attendance by QR code
 * (QrActivity). The codes posted at class sessions and events are the "attendanceCodes" records;
 * each attendance taken is stored in "attendanceRecords".
 */
final class QrServices {

    static final String SERVICE = "eventsPortalRegistrationAttendanceClientV3";
    static final String RESPONSE = "eventsPortalRegistrationResponse";

    private QrServices() {
    }

    /**
     * The service is shared with the event registration (type "0", the events' own): a handler
     * registered before this one keeps every type but the QR's "1".
     */
    static void register(CampusServer s) {
        CampusServer.Service events = s.service(SERVICE);
        s.service(SERVICE, (p, c) -> events == null || "1".equals(str(p, "type")) ? attend(s, p) : events.call(p, c));
    }

    /**
     * type "1" {userId, userNC, roleId (the profile in use), userName, userFullName, eventId "-",
     * qrCode = the text read}: {eventsPortalRegistrationResponse:{status, message}}; NOK for a
     * code that is not a record, not for this profile, or already taken by this user.
     */
    static Object attend(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.caller(p);
        if (user == null) {
            return nok(RESPONSE, "Inicia sesión para registrar tu asistencia.");
        }
        String text = str(p, "qrCode").trim();
        Map<String, Object> code = null;
        for (Map<String, Object> c : s.list("attendanceCodes")) {
            if (str(c, "code").equalsIgnoreCase(text)) {
                code = c;
            }
        }
        if (code == null) {
            return nok(RESPONSE, "El código QR leído no corresponde a ninguna sesión ni evento del campus.");
        }
        String profile = LoginServices.profileOf(str(p, "roleId")).isEmpty() ? str(p, "roleId") : LoginServices.profileOf(str(p, "roleId"));
        List<Object> profiles = listParam(code, "profiles");
        if (!profiles.isEmpty() && !profiles.contains(profile)) {
            return nok(RESPONSE, "Este código de asistencia no es para tu perfil.");
        }
        String what = str(code, "title") + " (" + str(code, "place") + ")";
        List<Map<String, Object>> records = s.list("attendanceRecords");
        for (Map<String, Object> r : records) {
            if (str(r, "userId").equals(str(user, "userId")) && str(r, "code").equals(str(code, "code"))) {
                return nok(RESPONSE, "Ya registraste tu asistencia a " + what + " el " + str(r, "date") + ".");
            }
        }
        records.add(obj("userId", str(user, "userId"), "code", str(code, "code"), "profile", profile,
                "userFullName", str(p, "userFullName"), "date", CampusServer.now()));
        return ok(RESPONSE, obj("message", "Asistencia registrada: " + what + "."));
    }
}
