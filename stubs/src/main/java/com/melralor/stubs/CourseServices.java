package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.objParam;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): the courses of a user, the
 * participants of a course and the grades.
 *
 * Records: "periods" [{period, name, current}]; "courses" [{courseId, courseIdLMS, title,
 * courseCode, section, period, typeId, courseType, professors: [userId, ...]}] (one record per
 * section; the first professor is the main one); "enrolments" [{courseId, userId}] (the students of
 * a course); "activities" [{activityId, courseId, name, weight (percent), section, parentId (a
 * sub-component of that activity)}]; "grades" [{activityId, userId, grade (0 to 20)}]. A
 * component without a grade of its own takes the weighted mean of its graded sub-components.
 *
 * The static helpers (course, coursesOf, studentsOf, professorsOf, isStudent, isProfessor,
 * courseIdOf, caller, profile, courseItem) are for the other services that work on courses.
 */
final class CourseServices {

    static final String COURSE_RESPONSE = "courseListResponse";
    static final String PARTICIPANT_RESPONSE = "participantListResponse";
    static final String GRADES_RESPONSE = "gradesResponse";
    static final String ACTIVITY_RESPONSE = "activityResponse";
    static final String GRADES_ACTIVITY_RESPONSE = "gradesActivityResponse";
    static final String STUDENTS_RESPONSE = "recipentResponse";

    static final String NO_COURSE = "Curso no encontrado.";
    static final String NOT_MEMBER = "No perteneces a este curso.";
    static final String NOT_PROFESSOR = "No eres docente de este curso.";

    /** Lowest passing grade; lower grades are shown in red. */
    static final double PASSING_GRADE = 10.5;
    /** Minutes since a user's last request during which the participants show them connected. */
    static final int ACTIVE_MINUTES = 15;

    private CourseServices() {
    }

    static void register(CampusServer s) {
        s.service("courseGetListClientV2", (p, c) -> courseList(s, p));
        s.service("participantGetListClient", (p, c) -> participants(s, p));
        s.service("gradesGetListClientV2", (p, c) -> grades(s, p));
        s.service("activityGetListClient", (p, c) -> activities(s, p));
        s.service("gradesByActivityClient", (p, c) -> gradesByActivity(s, p));
        s.service("gradesGetStudentListClient", (p, c) -> students(s, p));
    }

    // ------------------------------------------------------------------ helpers for the services

    /** The user making the request (userId, else userNC), or null; marks the user as seen now. */
    static Map<String, Object> caller(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        if (user == null) {
            user = s.user(str(p, "userNC"));
        }
        if (user != null) {
            user.put("lastSeen", CampusServer.now());
        }
        return user;
    }

    /**
     * "student" or "professor": the profile the request names (roleId or profile, as a profile or a
     * role number), else the user's current profile; "" when neither says (both profiles).
     */
    static String profile(Map<String, Object> p, Map<String, Object> user) {
        for (String v : new String[] {str(p, "roleId"), str(p, "profile"), str(user, "currentProfile")}) {
            String profile = LoginServices.profileOf(v).isEmpty() ? v : LoginServices.profileOf(v);
            if ("student".equals(profile) || "professor".equals(profile)) {
                return profile;
            }
        }
        return "";
    }

    /** The course id a request names: courseId, else courseNC, else the courseId in courseData. */
    static String courseIdOf(Map<String, Object> p) {
        for (String key : new String[] {"courseId", "courseNC"}) {
            if (!blank(str(p, key))) {
                return str(p, key);
            }
        }
        return str(objParam(p, "courseData"), "courseId");
    }

    /** The course record with this id, or null. */
    static Map<String, Object> course(CampusServer s, String courseId) {
        for (Map<String, Object> c : s.list("courses")) {
            if (!blank(courseId) && courseId.equals(str(c, "courseId"))) {
                return c;
            }
        }
        return null;
    }

    /** True when the course's period is a current one of the "periods" records. */
    static boolean isCurrent(CampusServer s, Map<String, Object> course) {
        for (Map<String, Object> period : s.list("periods")) {
            if (str(period, "period").equals(str(course, "period"))) {
                return Boolean.TRUE.equals(period.get("current"));
            }
        }
        return false;
    }

    static boolean isStudent(CampusServer s, String courseId, String userId) {
        for (Map<String, Object> e : s.list("enrolments")) {
            if (str(e, "courseId").equals(courseId) && str(e, "userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    static boolean isProfessor(CampusServer s, String courseId, String userId) {
        return listParam(course(s, courseId), "professors").contains(userId);
    }

    /**
     * The course records of a user: as a student (enrolled), a professor (teaching) or either
     * (profile ""), of the current periods only or of every period; in the records' order.
     */
    static List<Map<String, Object>> coursesOf(CampusServer s, String userId, String profile, boolean currentOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : s.list("courses")) {
            String id = str(c, "courseId");
            boolean mine = (!"professor".equals(profile) && isStudent(s, id, userId))
                    || (!"student".equals(profile) && isProfessor(s, id, userId));
            if (mine && (!currentOnly || isCurrent(s, c))) {
                out.add(c);
            }
        }
        return out;
    }

    /** The user records of the course's professors, the main one first. */
    static List<Map<String, Object>> professorsOf(CampusServer s, String courseId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : listParam(course(s, courseId), "professors")) {
            Map<String, Object> u = s.user(String.valueOf(id));
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    /** The user records of the course's students, by family name. */
    static List<Map<String, Object>> studentsOf(CampusServer s, String courseId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : s.list("enrolments")) {
            Map<String, Object> u = str(e, "courseId").equals(courseId) ? s.user(str(e, "userId")) : null;
            if (u != null && !out.contains(u)) {
                out.add(u);
            }
        }
        out.sort(Comparator.comparing(u -> (str(u, "familyName") + " " + str(u, "givenName") + " " + str(u, "userFullName")).trim()));
        return out;
    }

    /** A course as courseGetListClientV2 gives it (the app keeps this as the course's courseData). */
    static Map<String, Object> courseItem(CampusServer s, Map<String, Object> c) {
        List<Map<String, Object>> professors = new ArrayList<>();
        for (Map<String, Object> u : professorsOf(s, str(c, "courseId"))) {
            String email = str(u, "email");
            professors.add(obj("email", email.isEmpty() ? "Not avaliable" : email,
                    "userGiveName", str(u, "givenName").isEmpty() ? str(u, "name") : str(u, "givenName"),
                    "userFamilyName", str(u, "familyName")));
        }
        return obj("courseId", str(c, "courseId"), "courseIdLMS", str(c, "courseIdLMS"), "title", str(c, "title"),
                "courseCodeDisplay", str(c, "courseCode"), "typeId", str(c, "typeId"),
                "courseType", str(c, "courseType"), "period", str(c, "period"),
                "courseSection", str(c, "section"), "professors", professors);
    }

    // ------------------------------------------------------------------ services

    /** {userId, roleId}: the user's courses of the current period, as a student or a professor. */
    static Object courseList(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        if (user == null) {
            return nok(COURSE_RESPONSE, "Usuario no encontrado.");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : coursesOf(s, str(user, "userId"), profile(p, user), true)) {
            out.add(courseItem(s, c));
        }
        out.sort(Comparator.comparing(c -> str(c, "title")));
        return ok(COURSE_RESPONSE, obj("courseList", out));
    }

    /**
     * {userId, courseId}: the professors and students of a course the user belongs to. A user is
     * connected ("userActive.png") within ACTIVE_MINUTES of their last request or login, away
     * ("userInactive.png") after that, and "userOffline.png" when never seen.
     */
    static Object participants(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        String courseId = courseIdOf(p);
        if (course(s, courseId) == null) {
            return nok(PARTICIPANT_RESPONSE, NO_COURSE);
        }
        String userId = str(user, "userId");
        if (user == null || !isStudent(s, courseId, userId) && !isProfessor(s, courseId, userId)) {
            return nok(PARTICIPANT_RESPONSE, NOT_MEMBER);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> people = professorsOf(s, courseId);
        int professors = people.size();
        people.addAll(studentsOf(s, courseId));
        for (int i = 0; i < people.size(); i++) {
            Map<String, Object> u = people.get(i);
            String seen = str(u, "lastSeen").compareTo(str(u, "lastLogin")) >= 0 ? str(u, "lastSeen") : str(u, "lastLogin");
            out.add(obj("id", str(u, "userId"), "user", str(u, "username"), "name", str(u, "userFullName"),
                    "username", str(u, "username"), "profileName", i < professors ? "Docente" : "Alumno",
                    "statusIcon", status(seen), "iconImage", str(u, "imgUrl"), "fullImage", str(u, "imgUrl"),
                    "lastSeen", seen.length() > 16 ? seen.substring(0, 16) : seen));
        }
        return ok(PARTICIPANT_RESPONSE, obj("list", out));
    }

    private static String status(String seen) {
        if (seen.isEmpty()) {
            return "userOffline.png";
        }
        try {
            long since = System.currentTimeMillis() - new SimpleDateFormat(CampusServer.DATE_FORMAT).parse(seen).getTime();
            return since < ACTIVE_MINUTES * 60_000L ? "userActive.png" : "userInactive.png";
        } catch (ParseException e) {
            return "userInactive.png";
        }
    }

    /**
     * {studentId or userId (the student), userNC (who asks: the student or a professor of the
     * course), courseId or courseNC}: the student's grades, by section, each component with its
     * sub-components and the class average.
     */
    static Object grades(CampusServer s, Map<String, Object> p) {
        Map<String, Object> student = s.user(blank(str(p, "studentId")) ? str(p, "userId") : str(p, "studentId"));
        Map<String, Object> asker = s.user(str(p, "userNC"));
        String courseId = courseIdOf(p);
        if (course(s, courseId) == null) {
            return nok(GRADES_RESPONSE, NO_COURSE);
        }
        String studentId = str(student, "userId");
        if (student == null || !isStudent(s, courseId, studentId)) {
            return nok(GRADES_RESPONSE, "El alumno no está matriculado en este curso.");
        }
        if (asker != null && asker != student && !isProfessor(s, courseId, str(asker, "userId"))) {
            return nok(GRADES_RESPONSE, NOT_PROFESSOR);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> section : sections(s, courseId).entrySet()) {
            out.add(obj("cellId", "section", "gradeType", section.getKey(), "gradeValue", "", "gradeAverage", ""));
            for (Map<String, Object> a : section.getValue()) {
                List<Map<String, Object>> subs = new ArrayList<>();
                for (Map<String, Object> sub : children(s, a)) {
                    subs.add(gradeRow(s, courseId, sub, studentId));
                }
                Map<String, Object> row = gradeRow(s, courseId, a, studentId);
                row.put("courseNC", courseId);
                row.put("cellId", "component");
                row.put("subComponent", subs);
                out.add(row);
            }
        }
        return ok(GRADES_RESPONSE, obj("list", out));
    }

    private static Map<String, Object> gradeRow(CampusServer s, String courseId, Map<String, Object> a, String studentId) {
        Double grade = gradeOf(s, a, studentId);
        return obj("gradeType", label(a), "gradeValue", format(grade), "gradeColor", color(grade),
                "gradeAverage", average(s, courseId, a));
    }

    /** {userId (a professor of the course), courseNC}: the course's activities by section. */
    static Object activities(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        String courseId = courseIdOf(p);
        Object refused = refuseProfessor(s, user, courseId, ACTIVITY_RESPONSE);
        if (refused != null) {
            return refused;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> section : sections(s, courseId).entrySet()) {
            out.add(obj("activityId", "", "activityName", section.getKey(), "activityAverage", "", "cellId", "section"));
            for (Map<String, Object> a : section.getValue()) {
                List<Map<String, Object>> rows = new ArrayList<>(List.of(a));
                rows.addAll(children(s, a));
                for (Map<String, Object> row : rows) {
                    out.add(obj("activityId", str(row, "activityId"), "activityName", label(row),
                            "activityAverage", average(s, courseId, row), "cellId", "component"));
                }
            }
        }
        return ok(ACTIVITY_RESPONSE, obj("list", out));
    }

    /** {userId (a professor of the course), courseNC, activityId}: each student's grade in it. */
    static Object gradesByActivity(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        String courseId = courseIdOf(p);
        Object refused = refuseProfessor(s, user, courseId, GRADES_ACTIVITY_RESPONSE);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> activity = null;
        for (Map<String, Object> a : s.list("activities")) {
            if (str(a, "activityId").equals(str(p, "activityId")) && str(a, "courseId").equals(courseId)) {
                activity = a;
            }
        }
        if (activity == null) {
            return nok(GRADES_ACTIVITY_RESPONSE, "Actividad no encontrada.");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : studentsOf(s, courseId)) {
            Double grade = gradeOf(s, activity, str(u, "userId"));
            out.add(obj("userId", str(u, "userId"), "imageURLSmall", str(u, "imgUrl"),
                    "studentFullName", str(u, "userFullName"), "grade", format(grade), "gradeColor", color(grade)));
        }
        return ok(GRADES_ACTIVITY_RESPONSE, obj("list", out));
    }

    /** {userId (a professor of the course), courseNC}: the course's students. */
    static Object students(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = caller(s, p);
        String courseId = courseIdOf(p);
        Object refused = refuseProfessor(s, user, courseId, STUDENTS_RESPONSE);
        if (refused != null) {
            return refused;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : studentsOf(s, courseId)) {
            out.add(obj("studentId", str(u, "userId"), "userFullName", str(u, "userFullName"),
                    "imageURLSmall", str(u, "imgUrl")));
        }
        return ok(STUDENTS_RESPONSE, obj("list", out));
    }

    private static Object refuseProfessor(CampusServer s, Map<String, Object> user, String courseId, String wrapper) {
        if (course(s, courseId) == null) {
            return nok(wrapper, NO_COURSE);
        }
        return user != null && isProfessor(s, courseId, str(user, "userId")) ? null : nok(wrapper, NOT_PROFESSOR);
    }

    // ------------------------------------------------------------------ grades

    /** The course's components (activities without a parent), grouped by section in record order. */
    private static Map<String, List<Map<String, Object>>> sections(CampusServer s, String courseId) {
        Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
        for (Map<String, Object> a : s.list("activities")) {
            if (str(a, "courseId").equals(courseId) && blank(str(a, "parentId"))) {
                out.computeIfAbsent(str(a, "section"), k -> new ArrayList<>()).add(a);
            }
        }
        return out;
    }

    private static List<Map<String, Object>> children(CampusServer s, Map<String, Object> activity) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : s.list("activities")) {
            if (str(a, "parentId").equals(str(activity, "activityId"))) {
                out.add(a);
            }
        }
        return out;
    }

    private static String label(Map<String, Object> a) {
        return str(a, "name") + (blank(str(a, "weight")) ? "" : " (" + str(a, "weight") + "%)");
    }

    /** The student's grade: the stored one, else the weighted mean of the graded sub-components. */
    static Double gradeOf(CampusServer s, Map<String, Object> activity, String userId) {
        for (Map<String, Object> g : s.list("grades")) {
            if (str(g, "activityId").equals(str(activity, "activityId")) && str(g, "userId").equals(userId)) {
                try {
                    return Double.parseDouble(str(g, "grade"));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        double sum = 0;
        double weights = 0;
        for (Map<String, Object> sub : children(s, activity)) {
            Double grade = gradeOf(s, sub, userId);
            if (grade != null) {
                double weight = blank(str(sub, "weight")) ? 1 : Double.parseDouble(str(sub, "weight"));
                sum += grade * weight;
                weights += weight;
            }
        }
        return weights == 0 ? null : sum / weights;
    }

    /** "Prom. 13.5": the mean of the course's graded students in the activity; "" when none. */
    private static String average(CampusServer s, String courseId, Map<String, Object> activity) {
        double sum = 0;
        int count = 0;
        for (Map<String, Object> u : studentsOf(s, courseId)) {
            Double grade = gradeOf(s, activity, str(u, "userId"));
            if (grade != null) {
                sum += grade;
                count++;
            }
        }
        return count == 0 ? "" : "Prom. " + format(sum / count);
    }

    static String format(Double grade) {
        if (grade == null) {
            return "-";
        }
        double rounded = Math.round(grade * 10) / 10.0;
        return rounded == Math.rint(rounded) ? Long.toString((long) rounded) : String.format(Locale.ROOT, "%.1f", rounded);
    }

    static String color(Double grade) {
        return grade == null ? "#000000" : grade < PASSING_GRADE ? "#D32F2F" : "#1565C0";
    }
}
