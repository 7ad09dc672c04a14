package com.melralor.upn.participant;

/**
 * Types, actions and the service name of the participant screens.
 */
public class ParticipantConstants {

    /** Read-only roster of a course, opened from the course detail. */
    public static final String TYPE_LIST = "TYPE_LIST";
    /** Roster with selection; the chosen participants are handed to the "class" activity. */
    public static final String TYPE_SELECT_LIST = "TYPE_SELECT_LIST";
    /** The participants already chosen for a message, passed under "user". */
    public static final String TYPE_SELECTED_LIST = "TYPE_SELECTED_LIST";

    public static final String ACTION_GET_PARTICIPANT_LIST = "ACTION_GET_PARTICIPANT_LIST";
    public static final String PARTICIPANT_GET_LIST_CLIENT = "participantGetListClient";
    public static final String PARTICIPANT_LIST_RESPONSE = "participantListResponse";

    /** Status icons that the roster reports for a connected or an away user. */
    public static final String STATUS_ACTIVE = "userActive.png";
    public static final String STATUS_INACTIVE = "userInactive.png";
}
