package com.melralor.upn.settings.model;

import java.io.Serializable;

/**
 * One row of the help list: title, description and the drawable id of its icon.
 */
public class SettingsHelpVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String desc;
    private int iconName;

    public SettingsHelpVO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Drawable resource id of the icon.
     */
    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }
}
