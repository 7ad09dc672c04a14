package com.melralor.upn.filter.model;

import java.io.Serializable;

/**
 * One filter option of a filter group (for example an event area), and whether the user selected
 * it.
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = 6205184386702619257L;

    private String id;
    private String name;
    private String type;
    private boolean selected;

    public Filter() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
