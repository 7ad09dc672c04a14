package com.melralor.upn.survey;

/**
 * Actions, mashup names and argument keys of the survey screens. SurveyTask compares the actions
 * with ==, so they are passed as these compile-time constants.
 */
public class SurveyConstants {

    public static final String ACTION_GET_SURVEY_LIST = "ACTION_GET_SURVEY_LIST";
    public static final String ACTION_GET_SURVEY_QUESTION_LIST = "ACTION_GET_SURVEY_QUESTION_LIST";
    public static final String ACTION_SYNC_QUESTIONS = "ACTION_SYNC_QUESTIONS";
    public static final String ACTION_SEND_SURVEY = "ACTION_SEND_SURVEY";

    /**
     * Mashups. Their replies are read under "surveyListClient", "questionClient", "syncClient" and
     * "sendSurveyClient".
     */
    public static final String SURVEY_GET_LIST_CLIENT = "surveyGetListClient";
    public static final String SURVEY_QUESTION_GET_LIST_CLIENT = "surveyQuestionGetListClient";
    public static final String SURVEY_SYNC_QUESTIONS_CLIENT = "surveySyncQuestionsClient";
    public static final String SURVEY_SEND_SURVEY_CLIENT = "surveySendSurveyClient";

    public static final String KEY = "com.melralor.key";
    public static final String KEY_SURVEY = "survey";
    public static final String KEY_POSITION = "position";

    /**
     * Back stack names. SurveyTask pops "SURVEY_DESCRIPTION" inclusive to go back to the list.
     */
    public static final String BACK_STACK_DESCRIPTION = "SURVEY_DESCRIPTION";
    public static final String BACK_STACK_QUESTION = "SURVEY_QUESTION";
    public static final String BACK_STACK_SUMMARY = "SURVEY_SUMMARY";

    /**
     * userStatus of a survey the user has already sent.
     */
    public static final String STATUS_ANSWERED = "answered";

    /**
     * Selects the screen SurveyActivity opens.
     */
    public enum TYPE {
        SURVEY_GENERAL
    }
}
