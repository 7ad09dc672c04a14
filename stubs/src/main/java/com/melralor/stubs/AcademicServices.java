package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.objParam;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): attendance, timetable,
 * assignments, course files, course history and the academic record, on the course records of
 * {@link CourseServices}.
 *
 * Records: "timetable" [{courseId, day (Lunes..Domingo), startTime, endTime, classroomType,
 * classroom, module}]; "attendanceRules" [{courseId, absenceAllowed}]; "classSessions" [{courseId,
 * date (yyyy-MM-dd), timeStart, timeEnd, absent: [userId, ...]}]; "assignments" [{id, courseId,
 * title, description (HTML), startDate, endDate (dd-MM-yyyy), startTime, endTime (HH:mm:ss)}];
 * "submissions" [{assignmentId, userId, date}]; "courseFiles" [{id, courseId, parentId (a folder's
 * id), type (folder or file), name, url}]; "studyPlans" [{programId, programName, branch, campus,
 * totalCredits, courses: [{courseCode, courseName, credits}]}]; "academicHistory" [{userId,
 * programId, period, courseCode, grade}] (courses before the course records; the past course
 * records add theirs, the weighted mean of their activities' grades).
 */
final class AcademicServices {

    static final String ATTENDANCE_RESPONSE = "attendanceResponse";
    static final String SCHEDULE_RESPONSE = "scheduleResponse";
    static final String ASSIGNMENT_RESPONSE = "AssignmentListResponse";
    static final String FILE_RESPONSE = "fileResponse";
    static final String HISTORY_RESPONSE = "historicalCoursesListResponse";
    static final String RECORD_RESPONSE = "academicInfoClientResponse";

    static final List<String> DAYS = List.of("Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo");

    private AcademicServices() {
    }

    static void register(CampusServer s) {
        s.service("attendanceGetListClientV2", (p, c) -> attendance(s, p));
        s.service("attendanceGetStudentListClient", (p, c) -> attendanceStudents(s, p));
        s.service("scheduleByUserClient", (p, c) -> schedule(s, p, false));
        s.service("scheduleByCourseClientV2", (p, c) -> schedule(s, p, true));
        s.service("taskBBGetListByUserAndCourseClient", (p, c) -> assignments(s, p));
        s.service("filesBBGetList", (p, c) -> files(s, p));
        s.service("courseGetHistoricalCoursesClient", (p, c) -> history(s, p));
        s.service("academicRecordsInfoClient", (p, c) -> academicRecord(s, p));
    }

    /** NOK when the course is unknown or the user is neither its student nor its professor; else null. */
    private static Object refuseMember(CampusServer s, Map<String, Object> user, String courseId, String wrapper) {
        if (CourseServices.course(s, courseId) == null) {
            return nok(wrapper, CourseServices.NO_COURSE);
        }
        String userId = str(user, "userId");
        return user != null && (CourseServices.isStudent(s, courseId, userId) || CourseServices.isProfessor(s, courseId, userId))
                ? null : nok(wrapper, CourseServices.NOT_MEMBER);
    }

    /** The course's sessions by date. */
    private static List<Map<String, Object>> sessions(CampusServer s, String courseId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> session : s.list("classSessions")) {
            if (str(session, "courseId").equals(courseId)) {
                out.add(session);
            }
        }
        out.sort(Comparator.comparing(x -> str(x, "date") + str(x, "timeStart")));
        return out;
    }

    private static boolean absent(Map<String, Object> session, String userId) {
        return listParam(session, "absent").contains(userId);
    }

    /**
     * {userId (the student), userNC (who asks: the student or a professor of the course), courseId}:
     * the student's sessions, absences against those allowed, and the state they give.
     */
    static Object attendance(CampusServer s, Map<String, Object> p) {
        Map<String, Object> student = s.user(str(p, "userId"));
        Map<String, Object> asker = s.user(str(p, "userNC"));
        String courseId = CourseServices.courseIdOf(p);
        if (CourseServices.course(s, courseId) == null) {
            return nok(ATTENDANCE_RESPONSE, CourseServices.NO_COURSE);
        }
        String studentId = str(student, "userId");
        if (student == null || !CourseServices.isStudent(s, courseId, studentId)) {
            return nok(ATTENDANCE_RESPONSE, "El alumno no está matriculado en este curso.");
        }
        if (asker == null || asker != student && !CourseServices.isProfessor(s, courseId, str(asker, "userId"))) {
            return nok(ATTENDANCE_RESPONSE, CourseServices.NOT_PROFESSOR);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        int absences = 0;
        for (Map<String, Object> session : sessions(s, courseId)) {
            boolean away = absent(session, studentId);
            absences += away ? 1 : 0;
            String[] date = str(session, "date").split("-");
            rows.add(obj("date", date.length == 3 ? date[2] + "/" + date[1] + "/" + date[0] : str(session, "date"),
                    "timeStart", str(session, "timeStart"), "timeEnd", str(session, "timeEnd"), "attended", String.valueOf(!away)));
        }
        String allowed = "";
        for (Map<String, Object> rule : s.list("attendanceRules")) {
            if (str(rule, "courseId").equals(courseId)) {
                allowed = str(rule, "absenceAllowed");
            }
        }
        String state = "";
        String color = "#000000";
        if (!allowed.isEmpty()) {
            int limit = Integer.parseInt(allowed);
            state = absences > limit ? "Inhabilitado por inasistencias" : absences == limit ? "En el límite" : "Habilitado";
            color = absences > limit ? "#D32F2F" : absences == limit ? "#F57C00" : "#2E7D32";
        }
        return ok(ATTENDANCE_RESPONSE, obj("absenceAllowed", allowed, "studentAbsence", String.valueOf(absences),
                "studentState", state, "statusColor", color, "list", rows));
    }

    /** {userId (a professor of the course), courseNC}: each student's share of sessions attended. */
    static Object attendanceStudents(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = CourseServices.caller(s, p);
        String courseId = CourseServices.courseIdOf(p);
        if (CourseServices.course(s, courseId) == null) {
            return nok(ATTENDANCE_RESPONSE, CourseServices.NO_COURSE);
        }
        if (user == null || !CourseServices.isProfessor(s, courseId, str(user, "userId"))) {
            return nok(ATTENDANCE_RESPONSE, CourseServices.NOT_PROFESSOR);
        }
        List<Map<String, Object>> sessions = sessions(s, courseId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : CourseServices.studentsOf(s, courseId)) {
            int attended = 0;
            for (Map<String, Object> session : sessions) {
                attended += absent(session, str(u, "userId")) ? 0 : 1;
            }
            out.add(obj("studentId", str(u, "userId"), "fullname", str(u, "userFullName"), "imageURL", str(u, "imgUrl"),
                    "attendedPercentage", sessions.isEmpty() ? "-" : CourseServices.format(100.0 * attended / sessions.size()) + "%"));
        }
        return ok(ATTENDANCE_RESPONSE, obj("attendance", obj("students", out)));
    }

    /**
     * {userId, roleId; for one course also courseId}: the classes of the user's current courses (as
     * the profile in use) or of one course, by day and start time.
     */
    static Object schedule(CampusServer s, Map<String, Object> p, boolean oneCourse) {
        Map<String, Object> user = CourseServices.caller(s, p);
        if (user == null) {
            return nok(SCHEDULE_RESPONSE, "Usuario no encontrado.");
        }
        List<Map<String, Object>> courses;
        if (oneCourse) {
            String courseId = CourseServices.courseIdOf(p);
            Object refused = refuseMember(s, user, courseId, SCHEDULE_RESPONSE);
            if (refused != null) {
                return refused;
            }
            courses = List.of(CourseServices.course(s, courseId));
        } else {
            courses = CourseServices.coursesOf(s, str(user, "userId"), CourseServices.profile(p, user), true);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : courses) {
            for (Map<String, Object> t : s.list("timetable")) {
                if (str(t, "courseId").equals(str(c, "courseId"))) {
                    out.add(obj("day", str(t, "day"), "startTime", str(t, "startTime"), "endTime", str(t, "endTime"),
                            "courseName", str(c, "title"), "courseCode", str(c, "courseCode"),
                            "classroomType", str(t, "classroomType"), "classroom", str(t, "classroom"), "module", str(t, "module")));
                }
            }
        }
        out.sort(Comparator.comparing((Map<String, Object> x) -> DAYS.indexOf(str(x, "day"))).thenComparing(x -> str(x, "startTime")));
        return ok(SCHEDULE_RESPONSE, obj("list", out));
    }

    /** "dd-MM-yyyy" as "yyyyMMdd", to order by. */
    private static String sortable(String date) {
        String[] d = date.split("-");
        return d.length == 3 ? d[2] + d[1] + d[0] : date;
    }

    /**
     * {userId, roleId, courseIdLMS or courseData}: the course's assignments by due date (without a
     * course, those of the user's current courses). The category is the state: "Entregada" or
     * "Pendiente" for a student, "Entregas: n de m" for a professor of the course.
     */
    static Object assignments(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = CourseServices.caller(s, p);
        if (user == null) {
            return nok(ASSIGNMENT_RESPONSE, "Usuario no encontrado.");
        }
        String userId = str(user, "userId");
        String courseId = CourseServices.courseIdOf(p);
        for (Map<String, Object> c : s.list("courses")) {
            if (!blank(str(p, "courseIdLMS")) && str(p, "courseIdLMS").equals(str(c, "courseIdLMS"))) {
                courseId = str(c, "courseId");
            }
        }
        List<Map<String, Object>> courses;
        if (blank(courseId)) {
            courses = CourseServices.coursesOf(s, userId, CourseServices.profile(p, user), true);
        } else {
            Object refused = refuseMember(s, user, courseId, ASSIGNMENT_RESPONSE);
            if (refused != null) {
                return refused;
            }
            courses = List.of(CourseServices.course(s, courseId));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : courses) {
            String id = str(c, "courseId");
            for (Map<String, Object> a : s.list("assignments")) {
                if (!str(a, "courseId").equals(id)) {
                    continue;
                }
                Set<String> handedIn = new HashSet<>();
                for (Map<String, Object> sub : s.list("submissions")) {
                    if (str(sub, "assignmentId").equals(str(a, "id"))) {
                        handedIn.add(str(sub, "userId"));
                    }
                }
                String category;
                if (CourseServices.isProfessor(s, id, userId)) {
                    int students = CourseServices.studentsOf(s, id).size();
                    category = "Entregas: " + handedIn.size() + " de " + students;
                } else {
                    category = handedIn.contains(userId) ? "Entregada" : "Pendiente";
                }
                out.add(obj("id", str(a, "id"), "title", str(a, "title"), "description", str(a, "description"),
                        "category", category, "startDate", str(a, "startDate"), "startTime", str(a, "startTime"),
                        "endDate", str(a, "endDate"), "endTime", str(a, "endTime")));
            }
        }
        out.sort(Comparator.comparing(x -> sortable(str(x, "endDate")) + str(x, "endTime")));
        return ok(ASSIGNMENT_RESPONSE, obj("calendarList", out));
    }

    /** {userId, courseId}: the course's files and folders, each folder with its own ("childrens"). */
    static Object files(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = CourseServices.caller(s, p);
        String courseId = CourseServices.courseIdOf(p);
        Object refused = refuseMember(s, user, courseId, FILE_RESPONSE);
        if (refused != null) {
            return refused;
        }
        return ok(FILE_RESPONSE, obj("fileList", folder(s, courseId, "")));
    }

    private static List<Map<String, Object>> folder(CampusServer s, String courseId, String folderId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : s.list("courseFiles")) {
            if (str(f, "courseId").equals(courseId) && str(f, "parentId").equals(folderId)) {
                Map<String, Object> item = obj("name", str(f, "name"), "title", str(f, "name"), "filename", str(f, "name"),
                        "type", str(f, "type"), "url", str(f, "url"));
                if ("folder".equalsIgnoreCase(str(f, "type"))) {
                    item.put("childrens", folder(s, courseId, str(f, "id")));
                }
                out.add(item);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ course history

    /** The user's programs (from their userData), by id. */
    private static List<String> programsOf(Map<String, Object> user) {
        List<String> out = new ArrayList<>();
        for (Object program : listParam(objParam(user, "userData"), "programs")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) program;
            out.add(blank(str(m, "programID")) ? str(m, "programId") : str(m, "programID"));
        }
        return out;
    }

    private static Map<String, Object> plan(CampusServer s, String programId) {
        for (Map<String, Object> plan : s.list("studyPlans")) {
            if (str(plan, "programId").equals(programId)) {
                return plan;
            }
        }
        return null;
    }

    /** The plan's course with this code, or null. */
    private static Map<String, Object> planCourse(Map<String, Object> plan, String courseCode) {
        for (Object c : listParam(plan, "courses")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) c;
            if (str(m, "courseCode").equals(courseCode)) {
                return m;
            }
        }
        return null;
    }

    /** The course's final grade: the weighted mean of its components (an ungraded one counts 0). */
    private static Double finalGrade(CampusServer s, Map<String, Object> course, String userId) {
        double sum = 0;
        double weights = 0;
        for (Map<String, Object> a : s.list("activities")) {
            if (str(a, "courseId").equals(str(course, "courseId")) && blank(str(a, "parentId"))) {
                Double grade = CourseServices.gradeOf(s, a, userId);
                double weight = blank(str(a, "weight")) ? 1 : Double.parseDouble(str(a, "weight"));
                sum += (grade == null ? 0 : grade) * weight;
                weights += weight;
            }
        }
        return weights == 0 ? null : sum / weights;
    }

    /**
     * The student's finished courses: {programId, period, courseCode, courseName, credits, grade}.
     * A past course record goes to the program whose plan holds its code (else the first one).
     */
    private static List<Map<String, Object>> historyOf(CampusServer s, Map<String, Object> user) {
        String userId = str(user, "userId");
        List<String> programs = programsOf(user);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> h : s.list("academicHistory")) {
            if (str(h, "userId").equals(userId)) {
                Map<String, Object> c = planCourse(plan(s, str(h, "programId")), str(h, "courseCode"));
                out.add(obj("programId", str(h, "programId"), "period", str(h, "period"), "courseCode", str(h, "courseCode"),
                        "courseName", str(c, "courseName"), "credits", str(c, "credits"), "grade", Double.parseDouble(str(h, "grade"))));
            }
        }
        for (Map<String, Object> c : CourseServices.coursesOf(s, userId, "student", false)) {
            Double grade = finalGrade(s, c, userId);
            if (CourseServices.isCurrent(s, c) || grade == null) {
                continue;
            }
            String programId = programs.isEmpty() ? "" : programs.get(0);
            for (String id : programs) {
                if (planCourse(plan(s, id), str(c, "courseCode")) != null) {
                    programId = id;
                }
            }
            out.add(obj("programId", programId, "period", str(c, "period"), "courseCode", str(c, "courseCode"),
                    "courseName", str(c, "title"), "credits", str(planCourse(plan(s, programId), str(c, "courseCode")), "credits"),
                    "grade", grade));
        }
        return out;
    }

    /**
     * {userId}: the student's finished courses by program, then period (latest first), each with its
     * final grade and whether it was passed.
     */
    static Object history(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = CourseServices.caller(s, p);
        if (user == null) {
            return nok(HISTORY_RESPONSE, "Usuario no encontrado.");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> h : historyOf(s, user)) {
            Double grade = (Double) h.get("grade");
            boolean passed = grade >= CourseServices.PASSING_GRADE;
            String programName = str(plan(s, str(h, "programId")), "programName");
            out.add(obj("statusCode", passed ? "A" : "D", "cellId", "course", "status", passed ? "Aprobado" : "Desaprobado",
                    "grade", CourseServices.format(grade), "finalGrade", CourseServices.format(grade),
                    "courseCode", str(h, "courseCode"), "courseName", str(h, "courseName"), "semester", str(h, "period"),
                    "carrerDescription", programName, "programName", programName, "gradeColor", CourseServices.color(grade)));
        }
        out.sort(Comparator.comparing((Map<String, Object> x) -> str(x, "programName"))
                .thenComparing(x -> str(x, "semester"), Comparator.reverseOrder()).thenComparing(x -> str(x, "courseName")));
        return ok(HISTORY_RESPONSE, obj("list", out));
    }

    /**
     * {userId, programId (else the user's first program)}: the credits enrolled this period, passed,
     * failed and still pending of the program's plan, and the credit-weighted average grade.
     */
    static Object academicRecord(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = CourseServices.caller(s, p);
        List<String> programs = programsOf(user);
        String programId = blank(str(p, "programId")) && !programs.isEmpty() ? programs.get(0) : str(p, "programId");
        Map<String, Object> plan = plan(s, programId);
        if (user == null || plan == null || !programs.contains(programId)) {
            return nok(RECORD_RESPONSE, "Programa no encontrado.");
        }
        Set<String> passed = new HashSet<>();
        int approved = 0;
        int failed = 0;
        double sum = 0;
        int credits = 0;
        for (Map<String, Object> h : historyOf(s, user)) {
            if (!str(h, "programId").equals(programId) || blank(str(h, "credits"))) {
                continue;
            }
            int c = Integer.parseInt(str(h, "credits"));
            Double grade = (Double) h.get("grade");
            if (grade < CourseServices.PASSING_GRADE) {
                failed += c;
            } else if (passed.add(str(h, "courseCode"))) {
                approved += c;
            }
            sum += grade * c;
            credits += c;
        }
        int subscribed = 0;
        for (Map<String, Object> c : CourseServices.coursesOf(s, str(user, "userId"), "student", true)) {
            Map<String, Object> inPlan = planCourse(plan, str(c, "courseCode"));
            subscribed += inPlan == null ? 0 : Integer.parseInt(str(inPlan, "credits"));
        }
        int total = Integer.parseInt(str(plan, "totalCredits"));
        return ok(RECORD_RESPONSE, obj("detail", obj("creditSubscribed", String.valueOf(subscribed),
                "creditApproved", String.valueOf(approved), "creditFailed", String.valueOf(failed),
                "creditPendings", String.valueOf(total - approved),
                "averageGrade", credits == 0 ? "-" : CourseServices.format(sum / credits))));
    }
}
