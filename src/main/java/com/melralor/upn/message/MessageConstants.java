/*
 * Collects the string keys and values the messaging screens use in argument bundles and in the
 * parameter maps sent with message tasks, plus the enum that picks which screen MessageActivity
 * opens.
 */
package com.melralor.upn.message;

public class MessageConstants {

	public static final String MESSAGE_TEXT = "message_text";
	/**
	 * Key under which the reply text is sent; MESSAGE_TEXT is a different string and is not
	 * interchangeable with it.
	 */
	public static final String REPLY_MESSAGE_TEXT = "messageText";
	public static final String MESSAGE_DISPLAY = "messageDisplayBreak";
	public static final String MESSAGE_TO = "messageTo";
	public static final String MESSAGE_LIST_RESPONSE = "messageListResponse";
	public static final String CONVERSATION_RESPONSE = "conversationResponse";
	public static final String REPLY_RESPONSE = "replyResponse";
	public static final String NEW_MESSAGE_RESPONSE = "newMessageResponse";
	public static final String KEY_MESSAGE = "message";

	public static final String MESSAGE_DATE = "message_date";
	public static final String NEW_MESSAGE = "new_message";
	public static final String REPLY_MESSAGE = "reply_message";


	
	public static final String USER_FULL_NAME = "userFullName";
	public static final String ROSTER_USERNAME = "roster_username";

	public static final String MESSAGE_LIST = "list";
	
	public static final String USER_NAME_FROM = "user_name_from";
	public static final String USER_FROM_ID = "user_id_from";
	public static final String MESSAGE_SOURCE = "messageSource";
	public static final String PARTNER_ID = "partnerId";
	public static final String PARTNER_CELL = "partnerCell";
	
	public static final String CONVERSATION_ID = "conversationId";
	public static final String MESSAGE_TYPE = "type";
	
	public static final String ROSTER_NAME = "roster_name";
	public static final String ROSTER_ID = "roster_id";
	public static final String CELL_ID = "cell_id";

	/**
	 * Client names passed to MessageTask.executeTask together with an action name, as the
	 * conversation and reply requests do.
	 */
	public static final String MESSAGE_REPLY_CLIENT 			= "msgReplyClient";
	public static final String MESSAGE_CONVERSATION_CLIENT 		= "msgConversationClient";
	public static final String MESSAGE_LIST_COURSE_CLIENT 		= "msgListCourseClient";

	public static final String MESSAGE_NEW_CLIENT 				= "msgNewClient";
	public static final String MESSAGE_LIST_USER_CLIENT 		= "msgListUserClient";

	/**
	 * Parameter key whose value names the operation, for example REPLY_MESSAGE when a reply is
	 * sent.
	 */
	public static final String INVOKED 							= "invoked";

	/**
	 * MessageActivity opens the new-message fragment only for NEW; every other value, and no value
	 * at all, shows the list.
	 */
	public enum TYPE {DASH,COURSE,NEW,TYPE_ALUMNI}


	public static final String MESSAGE_RECIPIENTS = "messageRecipients";


}
