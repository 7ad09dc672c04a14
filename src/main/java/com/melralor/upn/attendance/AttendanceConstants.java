/*
 * Shared keys for the attendance screens: action names, keys for intent content and response JSON
 * fields, and service names for the two list requests. It also holds the TYPE values that
 * AttendanceActivity switches on to pick a fragment.
 */
package com.melralor.upn.attendance;

public class AttendanceConstants {

    public static final String ACTION_GET_ATT_STUDENT_LIST = "ACTION_GET_ATT_STUDENT_LIST";
    public static final String ACTION_GET_ATT_PROFESSOR_STUDENTS_LIST = "ACTION_GET_ATT_PROFESSOR_STUDENTS_LIST";
    public static final String KEY_CONTENT = "com.melralor.mooestrocore.attendance.content";

    public static final String ATT_LIST = "list";
    public static final String ATT_LIST_RESPONSE = "attendanceResponse";

    public static final String STUDENT_ID = "studentId";
    public static final String KEY_STUDENT = "student";

    public static final String ATTEN_GET_LIST_BY_COURSE_CLIENT = "attendanceGetListClientV2";
    public static final String ATTEN_GET_LIST_BY_PROFESSOR_CLIENT = "attendanceGetStudentListClient";

    public static final String ATT_PROFESSOR_STUDENTS_STUDENT_NAME = "fullname";
    public static final String ATT_PROFESSOR_STUDENTS_IMAGEURL = "imageURL";
    public static final String ATT_PROFESSOR_STUDENTS_ATTENDANCE_PERCENTAGE = "attendedPercentage";

    /**
     * Only STUDENT_DASH and PROFESSOR_DASH pick a fragment in AttendanceActivity; the other two
     * values fall to its default case.
     */
    public enum TYPE{
        STUDENT_DASH, PROFESSOR_DASH, SESSION_DETAIL, STUDENT_DETAIL
    }


}
