package com.melralor.upn.announcement;

public class AnnouncementConstants {

    /**
     * Constants
     */
    public static final String KEY_ANNOUNCEMENT = "announcement";
    /**
     * KEY_ANNOUNCEMENT is the argument key for the announcement passed to the detail screen.
     */
    public static final String KEY_MODULE = "announcement";


    //Types
    public static final String TYPE_DASH = "TYPE_DASH";
    /**
     * Values of "com.melralor.type" that AnnouncementActivity switches on to pick the fragment.
     */
    public static final String TYPE_COURSE = "TYPE_COURSE";
    public static final String TYPE_NEW = "TYPE_NEW";

    //TASK ACTIONS
    public static final String ACTION_GET_ANN_LIST = "ACTION_GET_ANN_LIST";
    public static final String ACTION_NEW_ANN_COURSE = "ACTION_NEW_ANN_COURSE";
    public static final String ACTION_NEW_ANN_DASH = "ACTION_NEW_ANN_DASH";
}
