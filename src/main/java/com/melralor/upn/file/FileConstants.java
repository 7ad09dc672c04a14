package com.melralor.upn.file;

/**
 * The Class FileConstants.
 * 
 * 
 */
public class FileConstants {

	/** The Constant ACTION_GET_FILE_LIST. */
	public static final String ACTION_GET_FILE_LIST = "ACTION_GET_FILE_LIST";

	/** The Constant FILE_GET_FILE_BY_COURSE_CLIENT. */
	public static final String FILE_GET_FILE_BY_COURSE_CLIENT = "filesBBGetList";

}
