/*
 * Names the directory module's request types, each paired with a client name, plus list keys and
 * the two screen names that select its fragment.
 */
package com.melralor.upn.directory;

public class DirectoryConstants {

    public final static String KEY_DIRECTORY = "com.melralor.directory";

    public final static String GET_DIRECTORY_FILTERS = "GET_DIRECTORY_FILTERS";
    public final static String DIRECTORY_GET_FILTERS_CLIENT = "directoryGetFilterClientV3";

    public final static String SEARCH_DIRECTORY_BY_FILTER = "SEARCH_DIRECTORY_BY_FILTER";
    public final static String DIRECTORY_SEARCH_BY_FILTERS_CLIENT = "directorySearchFilterClientV3";

    public final static String SEND_INVITATION = "SEND_INVITATION";
    public final static String DIRECTORY_SEND_CONTACT_CLIENT = "directorySendInvitationClient";

    public final static String CAMPUS_LIST = "CAMPUS_LIST";
    public final static String GENERATION_LIST = "GENERATION_LIST";
    public final static String CAREER_LIST = "CAREER_LIST";

    /**
     * DirectoryActivity compares the content's VIEW with VIEW_DETAIL; any other value, this one
     * included, shows filters.
     */
    public final static String VIEW_FILTER = "DIRECTORY_FILTER";
    public final static String VIEW_DETAIL = "DIRECTORY_DETAIL";
}
