package com.melralor.upn.schedule;

/**
 * Holds the schedule service method names, the action identifiers passed to `ScheduleTask`, and
 * the grouping settings for the list.
 */
public class ScheduleConstants {

    public enum TYPE {
        DASH, COURSE
    }

    public static final String SCHEDULE_GET_GRID_CLIENT = "scheduleByUserClient";
    public static final String SCHEDULE_GET_WEEK_CLIENT = "scheduleByUserClient";
    public static final String SCHEDULE_GET_COURSE_CLIENT = "scheduleByCourseClientV2";

    public static final String ACTION_GET_SCHEDULE_DASH = "ACTION_GET_SCHEDULE_DASH";
    public static final String ACTION_GET_SCHEDULE_GRID = "ACTION_GET_SCHEDULE_GRID";
    public static final String ACTION_GET_SCHEDULE_COURSE = "ACTION_GET_SCHEDULE_COURSE";

    public static String[] METHOD_TO_GROUP = new String[]{"getDay"};
    /**
     * Count of row levels; `ScheduleAdapter` returns it as the view type count and treats level
     * `TOTAL_GROUPED - 1` as a class row.
     */
    public static int TOTAL_GROUPED = 2;
}
