package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.objParam;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;
import static com.melralor.stubs.CourseServices.caller;
import static com.melralor.stubs.CourseServices.course;
import static com.melralor.stubs.CourseServices.courseIdOf;
import static com.melralor.stubs.CourseServices.isProfessor;
import static com.melralor.stubs.CourseServices.isStudent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): the course messages (inbox,
 * sent, new, reply, mark read), the alumni conversations, the announcements and the event filters.
 *
 * Records: "courseMessages" [{id, courseId, from, to: [userId], subject, content (HTML), date,
 * readBy: [userId], replyTo}]; "conversations" [{id, from, to, text, date, read}] (alumni, one
 * message each); "announcements" [{id, courseId ("" for the portal's, with "profiles"), author,
 * title, description (HTML), date (a portal one's in UTC), link}]; "eventFilters" [{id (an event's
 * area), name, type, profiles (empty = everyone)}]. Dates are yyyy-MM-dd HH:mm:ss.
 *
 * What is sent is stored, with a "msg" or "ann" notification for each recipient: a course message's
 * is {idA: message id, idB: course id}, a conversation's {idB: the sender}, an announcement's
 * {idA: announcement id, idB: course id}.
 */
final class MessagingServices {

    static final String LIST_RESPONSE = "messageListResponse";
    static final String NEW_RESPONSE = "newMessageResponse";
    static final String ANN_LIST_RESPONSE = "announcementListResponse";
    static final String ANN_RESPONSE = "announcementResponse";
    static final String NO_USER = "Usuario no encontrado.";

    private MessagingServices() {
    }

    static void register(CampusServer s) {
        s.service("msgBBListUserClient", (p, c) -> courseMessages(s, p, false));
        s.service("msgBBListCourseClient", (p, c) -> courseMessages(s, p, true));
        s.service("msgBBMarkReadClient", (p, c) -> markRead(s, p));
        s.service("msgBBNewClient", (p, c) -> newCourseMessage(s, p));
        s.service("msgBBReplyClient", (p, c) -> reply(s, p));
        s.service("msgListUserClient", (p, c) -> conversations(s, p, false));
        s.service("msgListCourseClient", (p, c) -> conversations(s, p, true));
        s.service("msgConversationClient", (p, c) -> conversation(s, p));
        s.service("msgReplyClient", (p, c) -> conversationReply(s, p));
        s.service("msgNewClient", (p, c) -> conversationNew(s, p));
        s.service("announcementListUser", (p, c) -> announcements(s, p, false));
        s.service("announcementListCourse", (p, c) -> announcements(s, p, true));
        s.service("announcementNew", (p, c) -> newAnnouncement(s, p));
        s.service("filterList", (p, c) -> filters(s, p));
    }

    // ------------------------------------------------------------------ course messages

    /**
     * {userId, roleId, folder (inbox|sent), courseId or courseNC (the course's list), numMax}: the
     * messages to (inbox) or from (sent) the user in the courses of the profile in use, newest first.
     */
    static Object courseMessages(CampusServer s, Map<String, Object> p, boolean ofCourse) {
        Map<String, Object> user = caller(s, p);
        if (user == null) {
            return nok(LIST_RESPONSE, NO_USER);
        }
        String me = str(user, "userId");
        String courseId = courseIdOf(p);
        if (ofCourse && (course(s, courseId) == null || !member(s, courseId, me))) {
            return nok(LIST_RESPONSE, CourseServices.NOT_MEMBER);
        }
        List<String> courses = new ArrayList<>();
        for (Map<String, Object> c : CourseServices.coursesOf(s, me, CourseServices.profile(p, user), false)) {
            courses.add(str(c, "courseId"));
        }
        boolean sent = "sent".equals(str(p, "folder"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : newestFirst(s.list("courseMessages"))) {
            boolean mine = sent ? me.equals(str(m, "from")) : listParam(m, "to").contains(me);
            if (mine && (ofCourse ? courseId.equals(str(m, "courseId")) : courses.contains(str(m, "courseId")))) {
                out.add(courseMessage(s, m, me, sent));
            }
        }
        return ok(LIST_RESPONSE, obj("list", limit(out, p)));
    }

    private static Map<String, Object> courseMessage(CampusServer s, Map<String, Object> m, String me, boolean sent) {
        Map<String, Object> c = course(s, str(m, "courseId"));
        List<String> names = new ArrayList<>();
        for (Object id : listParam(m, "to")) {
            names.add(name(s, String.valueOf(id)));
        }
        boolean read = sent || listParam(m, "readBy").contains(me);
        return obj("id", str(m, "id"), "desc", str(m, "subject"), "dateTime", appDate(str(m, "date")),
                "hasBeenRead", String.valueOf(read), "hasAttachement", "false", "attachedURL", "",
                "recepients", String.join(", ", names), "attachedFileName", "", "courseCode", str(c, "courseCode"),
                "sender", str(m, "from"), "senderName", name(s, str(m, "from")), "content", str(m, "content"),
                "attachedLink", "", "courseName", str(c, "title"));
    }

    /** {userId, messageId, setRead}: the message read (or unread) for its recipient, and its "msg" notifications. */
    static Object markRead(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        Map<String, Object> m = find(s.list("courseMessages"), str(p, "messageId"));
        String me = str(user, "userId");
        if (user == null || m == null || !listParam(m, "to").contains(me)) {
            return nok("messageMarkReadResponse", "Mensaje no encontrado.");
        }
        List<Object> readBy = listParam(m, "readBy");
        readBy.remove(me);
        if (!"false".equals(str(p, "setRead"))) {
            readBy.add(me);
            for (Map<String, Object> n : s.list("notifications")) {
                if (me.equals(str(n, "userId")) && "msg".equals(str(n, "code"))
                        && (str(m, "id").equals(str(n, "idA")) || str(m, "id").equals(str(n, "idB")))) {
                    n.put("read", true);
                }
            }
        }
        m.put("readBy", readBy);
        return ok("messageMarkReadResponse", null);
    }

    /**
     * {userId, courseId, title, message, users_array: [{user: username}]}: a new message of the
     * course to those of its participants.
     */
    static Object newCourseMessage(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        List<String> to = new ArrayList<>();
        for (Object u : listParam(p, "users_array")) {
            Map<String, Object> r = u instanceof Map ? s.user(str(castMap(u), "user")) : null;
            if (r != null && !to.contains(str(r, "userId"))) {
                to.add(str(r, "userId"));
            }
        }
        return storeCourseMessage(s, user, courseIdOf(p), to, str(p, "title"), str(p, "message"), "");
    }

    /**
     * {userId, messageId, title, content, replyToAll}: the answer to an inbox message, to its sender
     * (and to its other recipients for all), in the message's course.
     */
    static Object reply(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        Map<String, Object> m = find(s.list("courseMessages"), str(p, "messageId"));
        String me = str(user, "userId");
        if (m == null || !listParam(m, "to").contains(me)) {
            return nok(NEW_RESPONSE, "Mensaje no encontrado.");
        }
        List<String> to = new ArrayList<>(List.of(str(m, "from")));
        if ("true".equals(str(p, "replyToAll"))) {
            for (Object id : listParam(m, "to")) {
                if (!me.equals(id) && !to.contains(String.valueOf(id))) {
                    to.add(String.valueOf(id));
                }
            }
        }
        return storeCourseMessage(s, user, str(m, "courseId"), to, str(p, "title"), str(p, "content"), str(m, "id"));
    }

    private static Object storeCourseMessage(CampusServer s, Map<String, Object> user, String courseId, List<String> to,
                                             String subject, String content, String replyTo) {
        String me = str(user, "userId");
        if (user == null || course(s, courseId) == null || !member(s, courseId, me)) {
            return nok(NEW_RESPONSE, CourseServices.NOT_MEMBER);
        }
        if (subject.trim().isEmpty() || content.trim().isEmpty()) {
            return nok(NEW_RESPONSE, "El asunto y el mensaje no pueden estar vacíos.");
        }
        for (String id : to) {
            if (!member(s, courseId, id)) {
                return nok(NEW_RESPONSE, "Un destinatario no pertenece al curso.");
            }
        }
        if (to.isEmpty()) {
            return nok(NEW_RESPONSE, "Elige al menos un destinatario.");
        }
        String id = "m" + s.nextId("courseMessage");
        s.list("courseMessages").add(obj("id", id, "courseId", courseId, "from", me, "to", new ArrayList<Object>(to),
                "subject", subject.trim(), "content", content.trim(), "date", CampusServer.now(),
                "readBy", new ArrayList<Object>(), "replyTo", replyTo));
        for (String r : to) {
            s.addNotification(r, "msg", id, courseId, "Nuevo mensaje", name(s, me) + " te escribió: " + subject.trim(),
                    isProfessor(s, courseId, r) ? "professor" : "student");
        }
        return ok(NEW_RESPONSE, obj("message", "Mensaje enviado."));
    }

    private static boolean member(CampusServer s, String courseId, String userId) {
        return isStudent(s, courseId, userId) || isProfessor(s, courseId, userId);
    }

    // ------------------------------------------------------------------ alumni conversations

    /**
     * {userId, courseId or courseNC (a course's list), numMax}: one row per partner, with the last
     * message between them, newest first. Reply list items {user_name_from, message_text,
     * message_date, user_id_from (the partner), type}.
     */
    static Object conversations(CampusServer s, Map<String, Object> p, boolean ofCourse) {
        Map<String, Object> user = caller(s, p);
        if (user == null) {
            return nok(LIST_RESPONSE, NO_USER);
        }
        String me = str(user, "userId");
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        for (Map<String, Object> m : newestFirst(s.list("conversations"))) {
            String partner = me.equals(str(m, "from")) ? str(m, "to") : me.equals(str(m, "to")) ? str(m, "from") : null;
            if (partner != null && (!ofCourse || member(s, courseIdOf(p), partner))) {
                last.putIfAbsent(partner, m);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
            out.add(obj("user_name_from", name(s, e.getKey()), "message_text", str(e.getValue(), "text"),
                    "message_date", shortDate(str(e.getValue(), "date")), "user_id_from", e.getKey(), "type", "MOOCOM"));
        }
        return ok(LIST_RESPONSE, obj("list", limit(out, p)));
    }

    /** {userId, partnerId}: the messages between the two, oldest first; the partner's become read. */
    static Object conversation(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        if (user == null || s.user(str(p, "partnerId")) == null) {
            return nok("conversationResponse", NO_USER);
        }
        String me = str(user, "userId");
        String partner = str(s.user(str(p, "partnerId")), "userId");
        List<Map<String, Object>> all = newestFirst(s.list("conversations"));
        Collections.reverse(all);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : all) {
            boolean fromPartner = partner.equals(str(m, "from")) && me.equals(str(m, "to"));
            if (fromPartner || me.equals(str(m, "from")) && partner.equals(str(m, "to"))) {
                if (fromPartner) {
                    m.put("read", true);
                }
                out.add(obj("messageDisplayBreak", str(m, "text"), "message_date", shortDate(str(m, "date")),
                        "message_text", str(m, "text"), "cell_id", fromPartner ? "partnerCell" : "userCell"));
            }
        }
        return ok("conversationResponse", obj("list", out));
    }

    /** {userId, partnerId, messageText}: the user's answer in the conversation. */
    static Object conversationReply(CampusServer s, Map<String, Object> p) {
        String problem = storeConversation(s, caller(s, p), s.user(str(p, "partnerId")), str(p, "messageText"));
        return problem == null ? ok("replyResponse", obj("message", "Mensaje enviado.")) : nok("replyResponse", problem);
    }

    /** {userId, messageText, messageRecipients: {messageTo: [{roster_id, roster_username, roster_name}]}}. */
    static Object conversationNew(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        List<Object> to = listParam(objParam(p, "messageRecipients"), "messageTo");
        if (to.isEmpty()) {
            return nok(NEW_RESPONSE, "Elige al menos un destinatario.");
        }
        for (Object r : to) {
            Map<String, Object> m = r instanceof Map ? castMap(r) : obj();
            Map<String, Object> partner = s.user(str(m, "roster_id"));
            String problem = storeConversation(s, user, partner != null ? partner : s.user(str(m, "roster_username")),
                    str(p, "messageText"));
            if (problem != null) {
                return nok(NEW_RESPONSE, problem);
            }
        }
        return ok(NEW_RESPONSE, obj("message", "Mensaje enviado."));
    }

    private static String storeConversation(CampusServer s, Map<String, Object> user, Map<String, Object> partner, String text) {
        if (user == null || partner == null || user == partner) {
            return NO_USER;
        }
        if (text.trim().isEmpty()) {
            return "El mensaje no puede estar vacío.";
        }
        String me = str(user, "userId");
        String to = str(partner, "userId");
        s.list("conversations").add(obj("id", "c" + s.nextId("conversation"), "from", me, "to", to,
                "text", text.trim(), "date", CampusServer.now(), "read", false));
        s.addNotification(to, "msg", "", me, "Nuevo mensaje", name(s, me) + " te escribió: " + text.trim(), "alumni");
        return null;
    }

    // ------------------------------------------------------------------ announcements

    /**
     * {userId (or bannerId), roleId, courseId or courseNC (a course's list), numMax}: the portal's
     * announcements for the profile and those of the user's current courses; or those of one course.
     * Reply list items {id, title, type (the course code, or "portal"), date, description,
     * descriptionNoHtml, image, link}, newest first.
     */
    static Object announcements(CampusServer s, Map<String, Object> p, boolean ofCourse) {
        Map<String, Object> user = caller(s, p);
        if (user == null) {
            return nok(ANN_LIST_RESPONSE, NO_USER);
        }
        String me = str(user, "userId");
        String profile = CourseServices.profile(p, user);
        String courseId = courseIdOf(p);
        if (ofCourse && (course(s, courseId) == null || !member(s, courseId, me))) {
            return nok(ANN_LIST_RESPONSE, CourseServices.NOT_MEMBER);
        }
        List<String> courses = new ArrayList<>();
        for (Map<String, Object> c : CourseServices.coursesOf(s, me, profile, true)) {
            courses.add(str(c, "courseId"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : newestFirst(s.list("announcements"))) {
            String of = str(a, "courseId");
            boolean shown = ofCourse ? courseId.equals(of)
                    : of.isEmpty() ? listParam(a, "profiles").isEmpty() || listParam(a, "profiles").contains(profile)
                    : courses.contains(of);
            if (shown) {
                String text = str(a, "description");
                out.add(obj("id", str(a, "id"), "title", str(a, "title"),
                        "type", of.isEmpty() ? "portal" : str(course(s, of), "courseCode"),
                        "date", of.isEmpty() ? str(a, "date") : shortDate(str(a, "date")), "description", text,
                        "descriptionNoHtml", text.replaceAll("<[^>]*>", "").trim(), "image", "", "link", str(a, "link")));
            }
        }
        return ok(ANN_LIST_RESPONSE, obj("list", limit(out, p)));
    }

    /**
     * {userId (a professor of the course), courseId or courseNC, subject, description}: a new
     * announcement of the course, for its students.
     */
    static Object newAnnouncement(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        String courseId = courseIdOf(p);
        if (course(s, courseId) == null) {
            return nok(ANN_RESPONSE, CourseServices.NO_COURSE);
        }
        if (user == null || !isProfessor(s, courseId, str(user, "userId"))) {
            return nok(ANN_RESPONSE, CourseServices.NOT_PROFESSOR);
        }
        String title = str(p, "subject").trim();
        if (title.isEmpty() || str(p, "description").isEmpty()) {
            return nok(ANN_RESPONSE, "El título y el detalle no pueden estar vacíos.");
        }
        String id = "a" + s.nextId("announcement");
        s.list("announcements").add(obj("id", id, "courseId", courseId, "author", str(user, "userId"),
                "title", title, "description", str(p, "description"), "date", CampusServer.now(), "link", ""));
        for (Map<String, Object> u : CourseServices.studentsOf(s, courseId)) {
            s.addNotification(str(u, "userId"), "ann", id, courseId, "Nuevo anuncio",
                    str(course(s, courseId), "title") + ": " + title, "student");
        }
        return ok(ANN_RESPONSE, obj("message", "Anuncio publicado."));
    }

    // ------------------------------------------------------------------ event filters

    /** {roleId (a profile or a role number)}: the event areas to filter by. Reply {response:{status, filters}}. */
    static Object filters(CampusServer s, Map<String, Object> p) {
        String profile = LoginServices.profileOf(str(p, "roleId")).isEmpty() ? str(p, "roleId")
                : LoginServices.profileOf(str(p, "roleId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : s.list("eventFilters")) {
            List<Object> profiles = listParam(f, "profiles");
            if (profiles.isEmpty() || profiles.contains(profile)) {
                out.add(obj("id", str(f, "id"), "name", str(f, "name"), "type", str(f, "type")));
            }
        }
        return ok("response", obj("filters", out));
    }

    // ------------------------------------------------------------------ helpers

    private static String name(CampusServer s, String userId) {
        Map<String, Object> u = s.user(userId);
        return u == null ? userId : str(u, "userFullName");
    }

    private static Map<String, Object> find(List<Map<String, Object>> records, String id) {
        for (Map<String, Object> r : records) {
            if (!blank(id) && id.equals(str(r, "id"))) {
                return r;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> records) {
        List<Map<String, Object>> out = new ArrayList<>(records);
        Collections.reverse(out); // equal dates: the later stored first, as the stable sort keeps them
        out.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return out;
    }

    private static List<Map<String, Object>> limit(List<Map<String, Object>> out, Map<String, Object> p) {
        try {
            int max = Integer.parseInt(str(p, "numMax").trim());
            return max > 0 && out.size() > max ? new ArrayList<>(out.subList(0, max)) : out;
        } catch (NumberFormatException e) {
            return out;
        }
    }

    /** "2024/10/14 09:12:00 -0500": the pattern the course message screens read. */
    private static String appDate(String date) {
        return reformat(date, "yyyy/MM/dd HH:mm:ss Z");
    }

    /** "14/10/2024 09:12": shown as it comes. */
    private static String shortDate(String date) {
        return reformat(date, "dd/MM/yyyy HH:mm");
    }

    private static String reformat(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat(CampusServer.DATE_FORMAT).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }
}
