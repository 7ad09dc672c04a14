package com.melralor.upn.chat.model;

import java.io.Serializable;

/**
 * The chatbot web channel and the user token it is opened with.
 */
public class AvaamoChatVO implements Serializable {

  private static final long serialVersionUID = 5170862279533158610L;

  private String token;
  private String channelId;

  public AvaamoChatVO() {
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getChannelId() {
    return channelId;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }
}
