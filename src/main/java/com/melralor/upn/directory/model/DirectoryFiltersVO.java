package com.melralor.upn.directory.model;

import java.io.Serializable;

/**
 * One option of a directory filter list (campus, career or generation): its id and display name.
 */
public class DirectoryFiltersVO implements Serializable {

    private static final long serialVersionUID = -3342108465029217704L;

    private String id;
    private String name;

    public DirectoryFiltersVO() {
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
}
