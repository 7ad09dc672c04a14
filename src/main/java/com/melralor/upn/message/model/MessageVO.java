package com.melralor.upn.message.model;

import java.io.Serializable;

/**
 * One conversation in the message list: the partner's name and id, the last message text and
 * date, and its source.
 */
public class MessageVO implements Serializable {

    private static final long serialVersionUID = -2268101726538874522L;

    private String fromUser;
    private String content;
    private String date;
    /** The partner's user id; it also keys the conversation in MessageModel. */
    private String id;
    private String messageSource;
    /** True while the cached conversation does not hold the last message yet. */
    private boolean detailUpdate;
    /** Nothing fills it yet, so the list shows the placeholder image. */
    private String userImg;

    public MessageVO() {
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(String messageSource) {
        this.messageSource = messageSource;
    }

    public boolean isDetailUpdate() {
        return detailUpdate;
    }

    public void setDetailUpdate(boolean detailUpdate) {
        this.detailUpdate = detailUpdate;
    }

    public String getUserImg() {
        return userImg;
    }
}
