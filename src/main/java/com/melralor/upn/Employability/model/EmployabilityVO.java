/*
 * Serializable holder for one entry of the employability list, with a getter and setter for each
 * of its seven text fields and no other logic; every field stays null until it is set.
 */
package com.melralor.upn.Employability.model;

import java.io.Serializable;

/**
 * Elemento del listado de empleabilidad. El tipo decide qué abre al pulsarlo; img es el nombre
 * del icono con su extensión.
 */
public class EmployabilityVO implements Serializable {

    /**
     * Java serialization rejects a stream whose recorded id differs from this one, so changing it
     * makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -5286645001939514741L;

    private String title;
    private String action;
    private String desc;
    private String img;
    private String type;
    private String appUrl;
    private String packageNameApp;

    public EmployabilityVO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getPackageNameApp() {
        return packageNameApp;
    }

    public void setPackageNameApp(String packageNameApp) {
        this.packageNameApp = packageNameApp;
    }
}
