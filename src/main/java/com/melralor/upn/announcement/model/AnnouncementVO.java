package com.melralor.upn.announcement.model;

import java.io.Serializable;

/**
 * One announcement of a dashboard or course list.
 */
public class AnnouncementVO implements Serializable {

    private static final long serialVersionUID = -7423329468720311925L;

    /** Announcement id; the "ann" notifications name it. */
    private String id;
    private String title;
    /** Source, e.g. "portal" or "moodle". */
    private String type;
    /** For "portal", "yyyy-MM-dd HH:mm:ss" in UTC. */
    private String date;
    /** HTML. */
    private String description;
    private String descriptionNoHtml;
    /** Image URL, or empty. */
    private String image;
    /** Link opened from the detail menu, or empty. */
    private String link;

    public AnnouncementVO() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionNoHtml() {
        return descriptionNoHtml;
    }

    public void setDescriptionNoHtml(String descriptionNoHtml) {
        this.descriptionNoHtml = descriptionNoHtml;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
