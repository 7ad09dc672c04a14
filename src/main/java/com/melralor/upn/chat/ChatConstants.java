/*
 * Shared string keys and numbers for the chat feature: request and response field names, mashup
 * names, action ids, the chatbot page format and the three message type names.
 */
package com.melralor.upn.chat;

public interface  ChatConstants {

    String BANNER_ID = "bannerId";
    String MESSAGE = "message";
    String PAGE = "page";
    String EMAIL_ID = "email";
    String FIRST_NAME ="firstName";
    String LAST_NAME = "lastName";
    String CONVERSATION_ID = "conversationId";
    /**
     * RESPONSES
    */
    String RESPONSE_ROOT = "output";
    /**
     * Keys read inside the RESPONSE_ROOT object of message responses.
     */
    String RESPONSE_LIST = "list";
    String RESPONSE_TOTAL_PAGES = "totalPages";


    /**
     * MASHUPS NAMES
     */
    String MASHUP_FETCH_TOKEN = "chatbotGetTokenAndChannelClient";
    String MASHUP_FETCH_MESSAGES = "msgChatBotGetMessages";
    String MASHUP_SEND_MESSAGES = "msgChatBotSendMessage";

    /**
     * ACTIONS to mashup
     */
    String ACTION_FETCH_TOKEN = "actionFetchToken";
    /**
     * Action ids are compared in AvaamoChatTask's switches, so each must stay distinct.
     */
    String ACTION_FETCH_MESSAGES = "actionFetchMessages";
    String ACTION_SEND_MESSAGES = "actionSendMessages";

    String CURRENT_LOADED_PAGE = "currentLoadedPage";

    /**
     * Formatted with the channel id as argument 1 and the token as argument 2.
     */
    String CHATBOT_URL = "https://c0.avaamo.com/web_channels/%1$s/channel.html?user_info=%2$s";

    String TYPE_CUSTOMER = "customer";
    String TYPE_BOT = "bot";
    String TYPE_OPTION = "option";
    /**
     * Must equal the number of view types ChatListAdapter returns (0 bot, 1 customer, 2 option),
     * since Android requires every view type to be below this count.
     */
    int TYPE_COUNT = 3;

}
