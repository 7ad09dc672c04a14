package com.melralor.upn.publicinfo.model;

import java.io.Serializable;

/**
 * Help text on how to log in (HTML), as answered by the authLoginHelp service.
 */
public class HowToLoginVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String information = "";

    public HowToLoginVO() {
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
