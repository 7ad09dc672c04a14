/*
 * Holds string keys that pair each task action with its server method, the TYPE_ values that pick
 * the fragment, and the grouping setup. TOTAL_GROUPED is 2 getters + 1 = 3, which is the adapter's
 * count of row levels.
 */
package com.melralor.upn.historicalcourse;

public class HistoricalCourseConstants {

    public static final String ACTION_GET_HISTORICAL_COURSE = "ACTION_GET_HISTORICAL_COURSE";

    public static final String COURSE_GET_HISTORICAL_COURSE_CLIENT = "courseGetHistoricalCoursesClient";

    public static final String TYPE_INFO = "TYPE_INFO";
    public static final String ACTION_GET_HISTORICAL_INFO = "ACTION_GET_HISTORICAL_INFO";

    public static final String COURSE_GET_HISTORICAL_COURSE_INFO = "academicRecordsInfoClient";

    public static final String TYPE_LIST = "TYPE_LIST";
    public static String[] METHOD_TO_GROUP = new String[]{"getProgramName", "getSemester"};
    public static int TOTAL_GROUPED = HistoricalCourseConstants.METHOD_TO_GROUP.length + 1;

}
