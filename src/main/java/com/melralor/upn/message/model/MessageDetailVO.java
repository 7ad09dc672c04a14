package com.melralor.upn.message.model;

import java.io.Serializable;

/**
 * One message inside a conversation. LEFT is a message from the partner, RIGHT one of the user.
 */
public class MessageDetailVO implements Serializable {

    private static final long serialVersionUID = 5349086207316395418L;

    public enum TYPE {LEFT, RIGHT}

    /** Text as shown, with line breaks. */
    private String messageDisplay;
    private String messageDate;
    /** Raw text, compared with the last message of the conversation list. */
    private String messageToCompare;
    private TYPE type;

    public MessageDetailVO() {
    }

    public String getMessageDisplay() {
        return messageDisplay;
    }

    public void setMessageDisplay(String messageDisplay) {
        this.messageDisplay = messageDisplay;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public String getMessageToCompare() {
        return messageToCompare;
    }

    public void setMessageToCompare(String messageToCompare) {
        this.messageToCompare = messageToCompare;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }
}
