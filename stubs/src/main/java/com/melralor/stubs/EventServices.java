package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.copy;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): events (lists, registration,
 * new events), the job fair ("zona virtual"), the employability menu and team, and the regulation
 * documents with their e-mail.
 *
 * Records: "events" (start/end in yyyy-MM-dd HH:mm:ss, UTC; "courseId" for a course's events;
 * "profiles" who see it, empty = everyone; "area" the filter id), "eventRegistrations",
 * "jobFairEvents", "employability", "employabilityTeam", "regulationCategories" (each with its
 * "documents") and "regulationEmails" (what the app sent).
 */
final class EventServices {

    /** The date pattern of the app's event replies and requests (UTC). */
    static final String APP_DATE = "dd-MM-yyyy HH:mm:ss";
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private EventServices() {
    }

    static void register(CampusServer s) {
        s.service("eventGetListClientV2", (p, c) -> events(s, p));
        s.service("eventGetListClient", (p, c) -> events(s, p));
        s.service("eventsPortalRegistrationAttendanceClientV3", (p, c) -> register(s, p));
        s.service("eventNewClient", (p, c) -> newEvent(s, p));
        s.service("jobFairGetListClient", (p, c) -> jobFair(s, p));
        s.service("employabilityGetListClientV2", (p, c) -> ok("employabilityResponse",
                obj("list", forProfile(s.list("employability"), profile(s, p)))));
        s.service("teamEmployGetListClient", (p, c) -> ok("teamResponse",
                obj("list", copy(s.list("employabilityTeam")))));
        s.service("getDocumentsClient", (p, c) -> ok("documentsResponse",
                obj("detail", obj("list", forProfile(s.list("regulationCategories"), profile(s, p))))));
        s.service("regulationSendEmailV2", (p, c) -> sendDocument(s, p));
    }

    /** The profile in use: "profile", else "roleId" (a role number or a profile name), else the user's. */
    static String profile(CampusServer s, Map<String, Object> p) {
        String profile = blank(str(p, "profile")) ? str(p, "roleId") : str(p, "profile");
        if (!LoginServices.profileOf(profile).isEmpty()) {
            profile = LoginServices.profileOf(profile);
        }
        return blank(profile) || "public".equals(profile) ? str(s.user(str(p, "userId")), "currentProfile") : profile;
    }

    private static boolean seenBy(Map<String, Object> record, String profile) {
        List<Object> profiles = listParam(record, "profiles");
        return profiles.isEmpty() || blank(profile) || "multiprofile".equals(profile) || profiles.contains(profile);
    }

    /** Copies of the records this profile sees, without their "profiles". */
    private static List<Map<String, Object>> forProfile(List<Map<String, Object>> records, String profile) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : records) {
            if (seenBy(r, profile)) {
                Map<String, Object> item = copy(r);
                item.remove("profiles");
                out.add(item);
            }
        }
        return out;
    }

    static Date parse(String text, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        try {
            return f.parse(text.trim());
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    static String format(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** A stored date (yyyy-MM-dd HH:mm:ss, UTC) in the app's pattern; "" when there is none. */
    private static String appDate(Map<String, Object> record, String key) {
        Date d = parse(str(record, key), CampusServer.DATE_FORMAT);
        return d == null ? "" : format(d, APP_DATE);
    }

    /** True when the record has ended (its end, else its start, is before now). */
    private static boolean past(Map<String, Object> record) {
        String end = blank(str(record, "end")) ? str(record, "start") : str(record, "end");
        Date d = parse(end, CampusServer.DATE_FORMAT);
        return d != null && d.before(new Date());
    }

    private static int limit(Map<String, Object> p) {
        try {
            int max = Integer.parseInt(str(p, "numMax").trim());
            return max > 0 ? max : Integer.MAX_VALUE;
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * eventGetListClientV2 / eventGetListClient {userId, roleId|profile, TYPE ACTUAL|PAST, FROM
     * USER|COURSE, courseId|courseNC, numMax, branch, filters (area ids, comma-separated)}.
     * FROM=COURSE: that course's events. FROM=USER: the events for the profile without a course,
     * and the events of this user's courses. Current ones soonest first, past ones latest first.
     */
    static Object events(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.caller(p);
        String userId = str(user, "userId");
        String profile = profile(s, p);
        boolean wantPast = "PAST".equalsIgnoreCase(blank(str(p, "TYPE")) ? str(p, "type") : str(p, "TYPE"));
        boolean fromCourse = "COURSE".equalsIgnoreCase(str(p, "FROM"));
        String course = blank(str(p, "courseId")) ? str(p, "courseNC") : str(p, "courseId");
        List<String> areas = blank(str(p, "filters")) ? List.of() : Arrays.asList(str(p, "filters").split("\\s*,\\s*"));
        String branch = str(p, "branch");

        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> e : s.list("events")) {
            String eventCourse = str(e, "courseId");
            boolean inList = fromCourse ? !blank(course) && course.equals(eventCourse)
                    : eventCourse.isEmpty() ? seenBy(e, profile) : inCourse(s, userId, e);
            if (inList && past(e) == wantPast
                    && (areas.isEmpty() || areas.contains(str(e, "area")))
                    && (blank(branch) || "-".equals(branch) || blank(str(e, "branch")) || branch.equals(str(e, "branch")))) {
                found.add(e);
            }
        }
        found.sort((a, b) -> wantPast ? str(b, "start").compareTo(str(a, "start")) : str(a, "start").compareTo(str(b, "start")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : found.subList(0, Math.min(found.size(), limit(p)))) {
            out.add(eventItem(s, e, userId));
        }
        return ok("eventListResponse", obj("eventList", out));
    }

    /**
     * True when the user made this course event, or takes or teaches its course (the records
     * "enrolments" {courseId, userId} and "courses" {courseId, professors}).
     */
    private static boolean inCourse(CampusServer s, String userId, Map<String, Object> e) {
        String courseId = str(e, "courseId");
        if (userId.isEmpty() || userId.equals(str(e, "createdBy"))) {
            return !userId.isEmpty();
        }
        for (Map<String, Object> r : s.list("enrolments")) {
            if (courseId.equals(str(r, "courseId")) && userId.equals(str(r, "userId"))) {
                return true;
            }
        }
        for (Map<String, Object> c : s.list("courses")) {
            if (courseId.equals(str(c, "courseId")) && listParam(c, "professors").contains(userId)) {
                return true;
            }
        }
        return false;
    }

    /** An event as the app reads it, with this user's registration. */
    private static Map<String, Object> eventItem(CampusServer s, Map<String, Object> e, String userId) {
        Map<String, Object> item = copy(e);
        for (String internal : new String[] {"profiles", "start", "end", "area", "branch", "createdBy"}) {
            item.remove(internal);
        }
        String id = str(e, "referenceId");
        item.put("_id", id);
        item.put("timestart", appDate(e, "start"));
        item.put("str_timeEnd", appDate(e, "end"));
        Map<String, Object> registration = registration(s, id, userId);
        item.put("isSubscribed", registration == null ? "0" : "1");
        item.put("registrationDate", registration == null ? "null" : str(registration, "date"));
        return item;
    }

    private static Map<String, Object> registration(CampusServer s, String eventId, String userId) {
        for (Map<String, Object> r : s.list("eventRegistrations")) {
            if (eventId.equals(str(r, "eventId")) && userId.equals(str(r, "userId"))) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> event(CampusServer s, String referenceId) {
        for (Map<String, Object> e : s.list("events")) {
            if (!blank(referenceId) && referenceId.equals(str(e, "referenceId"))) {
                return e;
            }
        }
        return null;
    }

    /**
     * eventsPortalRegistrationAttendanceClientV3 {userId, userNC, roleId, userName, qrCode, eventId,
     * type}: registers the user for an event that takes registrations, once, while places remain.
     */
    static Object register(CampusServer s, Map<String, Object> p) {
        String wrapper = "eventsPortalRegistrationResponse";
        Map<String, Object> user = s.caller(p);
        Map<String, Object> e = event(s, str(p, "eventId"));
        if (user == null) {
            return nok(wrapper, "Usuario no encontrado");
        }
        if (e == null || !"on".equalsIgnoreCase(str(e, "hasRegistration")) || past(e)) {
            return nok(wrapper, "Este evento no tiene inscripciones abiertas.");
        }
        if (!blank(str(p, "qrCode")) && !str(p, "qrCode").equals(str(e, "qrCodeInscription"))) {
            return nok(wrapper, "El código de inscripción no corresponde al evento.");
        }
        String eventId = str(e, "referenceId");
        if (registration(s, eventId, str(user, "userId")) != null) {
            return nok(wrapper, "Ya estás inscrito en este evento.");
        }
        int taken = 0;
        for (Map<String, Object> r : s.list("eventRegistrations")) {
            taken += eventId.equals(str(r, "eventId")) ? 1 : 0;
        }
        if (str(e, "capacity").matches("\\d+") && taken >= Integer.parseInt(str(e, "capacity"))) {
            return nok(wrapper, "No quedan vacantes para este evento.");
        }
        s.list("eventRegistrations").add(obj("eventId", eventId, "userId", str(user, "userId"),
                "userName", blank(str(p, "userName")) ? str(user, "userFullName") : str(p, "userName"),
                "qrCode", str(p, "qrCode"), "type", str(p, "type"), "date", CampusServer.now()));
        String title = blank(str(e, "title")) ? str(e, "name") : str(e, "title");
        return ok(wrapper, obj("message", "Inscripción registrada: " + title));
    }

    /**
     * eventNewClient {userId, roleId (a professor's), name, description, place, timestart,
     * str_timeEnd (dd-MM-yyyy HH:mm:ss, UTC), courseId, courseName, ...}: stores a course event by
     * its professor; it then shows in the course's list and on its author's dashboard.
     */
    static Object newEvent(CampusServer s, Map<String, Object> p) {
        String wrapper = "eventResponse";
        Map<String, Object> user = s.user(str(p, "userId"));
        if (user == null || !"professor".equals(profile(s, p))) {
            return nok(wrapper, "Solo un docente puede crear eventos.");
        }
        Date start = parse(str(p, "timestart"), APP_DATE);
        Date end = parse(str(p, "str_timeEnd"), APP_DATE);
        if (blank(str(p, "name").trim()) || start == null || end == null) {
            return nok(wrapper, "Faltan el título o las fechas del evento.");
        }
        if (end.before(start)) {
            return nok(wrapper, "El fin del evento es anterior a su inicio.");
        }
        String courseId = blank(str(p, "courseId")) ? str(p, "courseNC") : str(p, "courseId");
        String courseName = blank(str(p, "courseName")) ? courseId : str(p, "courseName");
        String id = "e" + s.nextId("event");
        String description = str(p, "description");
        Map<String, Object> e = obj("referenceId", id, "evtType", "SERVICE", "name", str(p, "name").trim(),
                "title", str(p, "name").trim(), "category", blank(courseName) ? "General" : courseName,
                "principal", obj("name", str(user, "userFullName")),
                "description", description, "descriptionNoHtml", description.replaceAll("<[^>]*>", ""),
                "place", blank(str(p, "place")) ? "null" : str(p, "place"), "capacity", "null",
                "start", format(start, CampusServer.DATE_FORMAT), "end", format(end, CampusServer.DATE_FORMAT),
                "image", "", "url", "", "hasRegistration", "off", "qrCodeInscription", "",
                "courseId", courseId, "createdBy", str(user, "userId"), "createdAt", CampusServer.now());
        s.list("events").add(e);
        s.addNotification(str(user, "userId"), "evt", id, courseId, "Evento publicado",
                (blank(courseName) ? "" : courseName + ": ") + str(e, "name"), "professor");
        return ok(wrapper, obj("message", "Evento creado", "referenceId", id));
    }

    /** jobFairGetListClient {type ACTUAL|PAST, numMax, ...}: the job-fair events, dates in the app's pattern. */
    static Object jobFair(CampusServer s, Map<String, Object> p) {
        boolean wantPast = "PAST".equalsIgnoreCase(blank(str(p, "type")) ? str(p, "TYPE") : str(p, "type"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> j : s.list("jobFairEvents")) {
            if (past(j) == wantPast) {
                found.add(j);
            }
        }
        found.sort((a, b) -> wantPast ? str(b, "start").compareTo(str(a, "start")) : str(a, "start").compareTo(str(b, "start")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> j : found.subList(0, Math.min(found.size(), limit(p)))) {
            Map<String, Object> item = copy(j);
            item.remove("start");
            item.remove("end");
            item.put("start_date", appDate(j, "start"));
            item.put("end_date", appDate(j, "end"));
            out.add(item);
        }
        return ok("eventListResponse", obj("eventList", out));
    }

    /** regulationSendEmailV2 {userTo, message}: records the document sent to a valid address. */
    static Object sendDocument(CampusServer s, Map<String, Object> p) {
        String to = str(p, "userTo").trim();
        if (!EMAIL.matcher(to).matches()) {
            return obj("response", obj("status", "NOK", "message", "La dirección de correo no es válida."));
        }
        String title = "";
        for (Map<String, Object> category : s.list("regulationCategories")) {
            for (Object d : listParam(category, "documents")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> doc = (Map<String, Object>) d;
                title = title.isEmpty() && str(doc, "type_data").equals(str(p, "message")) ? str(doc, "title") : title;
            }
        }
        s.list("regulationEmails").add(obj("userTo", to, "document", title, "message", str(p, "message"),
                "date", CampusServer.now()));
        return obj("response", obj("status", "OK", "message", "Documento enviado a " + to));
    }
}
