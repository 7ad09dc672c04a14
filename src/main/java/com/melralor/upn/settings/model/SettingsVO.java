package com.melralor.upn.settings.model;

import java.io.Serializable;

/**
 * One row of the settings list: a header, or an item that opens its target.
 */
public class SettingsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Screen or action opened by an item of the settings list.
     */
    public enum TARGET {
        PERFORMANCE, NOTIFICATIONS, ABOUT_US, HELP, PRIVACY_NOTICE, SELECT_PROFILE
    }

    private String name;
    private boolean available;
    private boolean header;
    private TARGET target;

    public SettingsVO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public TARGET getTarget() {
        return target;
    }

    public void setTarget(TARGET target) {
        this.target = target;
    }
}
