package com.melralor.upn.assignment;

/**
 * Constants of the assignment module
 */
public class AssignmentConstants {

	/** Assignment key for data model */
	public static final String KEY_TASK = "com.melralor.task";

	/** Action code for get list data **/
	public static final String ACTION_GET_TASK_LIST = "ACTION_GET_TASK_LIST";

	public static final String ASSIGNMENTS_GET_LIST = "taskBBGetListByUserAndCourseClient";
}
