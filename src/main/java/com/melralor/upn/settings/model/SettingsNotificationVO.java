package com.melralor.upn.settings.model;

import java.io.Serializable;

/**
 * A notification category of the user and whether its notifications are received.
 * The code is the notification code (ann, evt, msg, grd, asg, fil, ben, rcd, sch, new, gnr).
 */
public class SettingsNotificationVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private String description;
    private boolean active;

    public SettingsNotificationVO() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
