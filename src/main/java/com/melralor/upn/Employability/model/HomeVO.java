package com.melralor.upn.Employability.model;

import java.io.Serializable;

/**
 * Elemento del listado del equipo de empleabilidad (home); link guarda el HTML de "desc".
 */
public class HomeVO implements Serializable {

    private static final long serialVersionUID = 3178546730184935012L;

    private String title;
    private String link;

    public HomeVO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
