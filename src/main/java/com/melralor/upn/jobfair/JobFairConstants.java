package com.melralor.upn.jobfair;

/**
 * Constantes definidas en la clase
 * @see com.melralor.upn.jobfair.model.JobFairModel
 */
public class JobFairConstants {
    /**
     * {@value #KEY_MODULE}
     */
    public static final String KEY_MODULE            = "event";
    /**
     * {@value #KEY_EVENT}
     */
    public static final String KEY_EVENT             = "event";
    /**
     * {@value #JOBFAIR_CLIENT}
     */
    public static final String JOBFAIR_CLIENT = "jobFairGetListClient";
    /**
     * {@value #ACTION_GET_EVENT_LIST_OLD}
     */
    public static final String ACTION_GET_EVENT_LIST_OLD = "ACTION_GET_EVENT_LIST_OLD";
    /**
     * {@value #ACTION_GET_EVENT_LIST_NEW}
     */
    public static final String ACTION_GET_EVENT_LIST_NEW = "ACTION_GET_EVENT_LIST_NEW";
    /**
     * {@value #ACTION_GET_ALUMNI_EVENT_LIST_NEW}
     */
    public static final String ACTION_GET_ALUMNI_EVENT_LIST_NEW = "ACTION_GET_ALUMNI_EVENT_LIST_NEW";
    /**
     * {@value #ACTION_NEW_EVENT_DASH}
     */
    public static final String ACTION_NEW_EVENT_DASH   = "ACTION_NEW_EVENT_DASH";
    /**
     * {@value #ACTION_NEW_EVENT_COURSE}
     */
    public static final String ACTION_NEW_EVENT_COURSE  = "ACTION_NEW_EVENT_COURSE";
    /**
     * {@value #EVENT_SUB}
     */
    public static final String EVENT_SUB		 	   = "EVENT_SUB";

    /**
     * {@value #TYPE}
     */
    public static final String TYPE = "type";
    /**
     * {@value #TYPE_DETAIL}
     */
    public static final String TYPE_DETAIL = "TYPE_DETAIL";
    /**
     * {@value #TYPE_NEW}
     */
    public static final String TYPE_NEW = "TYPE_NEW";
    /**
     * {@value #TYPE_COURSE}
     */
    public static final String TYPE_COURSE = "TYPE_COURSE";
    /**
     * {@value #TYPE_DASH}
     */
    public static final String TYPE_DASH = "TYPE_DASH";

    /**
     * {@value #ACTUAL}
     */
    public static final String ACTUAL     = "ACTUAL";
    /**
     * {@value #PAST}
     */
    public static final String PAST   	  = "PAST";
    /**
     * {@value #USER}
     */
    public static final String USER = "USER";
    /**
     * {@value #COURSE}
     */
    public static final String COURSE = "COURSE";
    /**
     * {@value #FROM}
     */
    public static final String FROM = "FROM";
    /**
     * {@value #TOTAL_GROUPED}
     */
    public static final int TOTAL_GROUPED = 3;



}
