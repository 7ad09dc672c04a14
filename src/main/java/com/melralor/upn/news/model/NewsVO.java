/*
 * Serializable holder for one news item, with plain getters and setters over five strings that
 * stay null until set. NewsModel saves lists of it to its file, so the fields and serialVersionUID
 * must stay compatible with files already written.
 */
package com.melralor.upn.news.model;

import java.io.Serializable;

/**
 * One news item of the list.
 */
public class NewsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String desc;
    private String date;
    private String url;

    public NewsVO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
