/*
 * String keys and action names used by the grades screens: service client names and response keys
 * for the requests, action strings, tab tags, and the TYPE enum that GradesActivity switches on.
 * Several constants share one value, such as "list" for three response lists, "activityId" for
 * ACTIVITY_ID and KEY_ACT_ID, "studentId" for STUDENT_ID and KEY_STU_ID, and "text" for TEXT and
 * GRADES_LIST_BY_COURSE_RESP_INFO, so a value alone does not tell which constant produced it.
 */
package com.melralor.upn.grades;

public class GradesConstants {

	/**
	 * GradesListFragment passes this as the client name, together with ACTION_GET_GRADES, when it
	 * starts a GradesTask.
	 */
	public static final String GRADES_GRD_BY_COURSE_CLIENT = "gradesGetListClientV2";
	public static final String GRADES_LIST_BY_COURSE_RESP = "gradeListByCourseResponse";
	public static final String GRADES_LIST_BY_COURSE_RESP_LIST = "list";
    public static final String GRADES_LIST_BY_COURSE_RESP_INFO = "text";
    public static final String LEGEND_ONE = "leyend1";
    public static final String LEGEND_TWO = "leyend2";

    /**
     * KEY_ constants name data entries, while RESP constants name the response fields they are
     * read from.
     */
    public static final String KEY_ACTIVITIES = "activities";

	/**********************************************************************************************************/

	public static final String GRADES_ACTIVITIES_CLIENT = "activityGetListClient";
	public static final String GRADES_ACTIVITIES_LIST_RESP = "gradesActivityListResponse";
	public static final String GRADES_ACTIVITIES_LIST_RESP_LIST = "gradesActivityList";

    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_GRADES = "grades";

    /**
     * Each ACTION_ value equals its constant's own name.
     */
    public static final String ACTION_GET_GRADES_BY_ACT = "ACTION_GET_GRADES_BY_ACT";
	public static final String GRADES_GRD_BY_ACT_CLIENT = "gradesByActivityClient";
	public static final String GRADES_LIST_BY_ACT_RESP = "gradeListByActivityResponse";
	public static final String GRADES_LIST_BY_ACT_RESP_LIST = "list";
    public static final String KEY_GRADES_BY_ACT = "gradesByAct";



    public static final String ACTION_GET_STUDENTS = "ACTION_GET_STUDENTS";
	public static final String GRADES_STUDENTS_CLIENT = "gradesGetStudentListClient";
	public static final String GRADES_STUDENTS_LIST_RESP = "gradesStudentListResponse";
	public static final String GRADES_STUDENTS_LIST_RESP_LIST = "list";
    public static final String KEY_STUDENTS = "students";

    public static final String ACTION_GET_GRADES_BY_STU = "ACTION_GET_GRADES_BY_STU";

    /**********************************************************************************************************/
    // The DETAIL action not need constants

    public static final String ACTION_GET_ACTIVITIES = "ACTION_GET_ACTIVITIES";
    /**
     * This is the action GradesListFragment sends for the student course grades request.
     */
    public static final String ACTION_GET_GRADES = "ACTION_GET_GRADES";

    /*********************************** Tab tags - BEGIN **********************************************/
    public static final String TAB_ACTIVITIES = "ACTIVITIES";
    public static final String TAB_STUDENT = "STUDENT";

    /*********************************** Tab tags - END **********************************************/


	// Keys | Response Fields
	public static final String TEXT = "text";

	// Activities Filter Response Fields
	public static final String ACTIVITY_ID = "activityId";
	public static final String URL = "url";
	public static final String ACTIVITY_NAME = "activityName";
	public static final String CAMPUS_ID = "campusId";
	public static final String SUBJECT_ID = "subjectId";

	// Students Filter Response Fields
	public static final String GRADE = "grade";
	public static final String IMAGE_URL_SMALL = "imageURLSmall";
	public static final String LEVEL = "level";
	public static final String STUDENT_FULLNAME = "studentFullName";
	public static final String STUDENT_ID = "studentId";
	public static final String STUDENT_NAME = "studentName";
	public static final String USER_FULLNAME = "userFullName";
	public static final String USER_ID = "userId";
	public static final String VIGENCY = "vigency";

    /**
     * Read from "com.melralor.type" in the content map. GradesActivity handles only STUDENT_COURSE
     * and PROFESSOR_COURSE, and the other values reach its default case.
     */
    public enum TYPE {
        STUDENT_COURSE, PROFESSOR_COURSE, PROFESSOR_ACTIVITIES, PROFESSOR_STUDENTS, ACTIVITY_DETAIL, STUDENT_DETAIL
    }

    // Keys | Fields of other activities
    public static final String KEY_ACT_ID = "activityId";
    public static final String KEY_STUDENT = "student";
    public static final String KEY_STU_ID = "studentId";
	
}
