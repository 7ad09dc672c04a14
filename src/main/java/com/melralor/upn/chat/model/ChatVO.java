package com.melralor.upn.chat.model;

import java.io.Serializable;

/**
 * One chat row: the message, who sent it, its time, its type ("bot", "customer" or "option"), an
 * optional url and whether it is an option the user can tap to send.
 */
public class ChatVO implements Serializable {

  private static final long serialVersionUID = -2214650281718203351L;

  private String message;
  private String sender;
  private String time;
  private String type;
  private String url;
  private boolean option;

  public ChatVO() {
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public boolean isOption() {
    return option;
  }

  public void setOption(boolean option) {
    this.option = option;
  }
}
