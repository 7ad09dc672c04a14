/*
 * Shared keys, filter values and grouping settings for the course screens, held as static strings
 * and numbers.
 */
package com.melralor.upn.course;

public class CourseConstants {

	public static final String TYPE_DASH = "TYPE_DASH";
	public static final String TYPE_NO_DASH = "TYPE_NO_DASH";

	public static final String COURSE_ID = "courseNC";
    public static final String KEY_COURSE = "KEY_COURSE";
	public static final String COURSE_NAME = "courseName";
	public static final String COURSE_TYPE = "courseType";
	public static final String COURSE_LMS = "courseIdLMS";
	public static final String COURSE_SECTION = "courseSection";
	public static final String COURSE_PERIOD = "period";
	public static final String COURSE_DATA = "courseData";
	public static final String COURSE_LIST = "courseList";
	public static final String COURSE_LIST_RESPONSE = "courseListResponse";

	public static final String COURSE_GET_LIST_CLIENT = "courseGetListClientV2";
	public static final String FILTER_ACTUAL = "ACTUAL";
	public static final String FILTER_PAST = "PAST";

	/**
	 * Read by CourseAdapter as its view type count; it is not final, so it can be changed at
	 * runtime.
	 */
	public static int TOTAL_GROUPED = 2;
	/**
	 * Getter names are held as strings rather than method references, so renaming the getter on
	 * the item class is not caught at compile time.
	 */
	public static String[] METHOD_TO_GROUP = { "getTypeId" };
	public static String METHOD_TO_FILTER = "getCourseId";
}
