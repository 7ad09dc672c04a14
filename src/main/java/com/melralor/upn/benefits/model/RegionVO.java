/*
 * A plain id and name pair. equals is not overridden, so two regions with the same id count as
 * different objects in contains or remove.
 */
package com.melralor.upn.benefits.model;

import java.io.Serializable;

/**
 * A benefits region: id and name.
 */
public class RegionVO implements Serializable {

    private static final long serialVersionUID = 7731509316217641846L;

    private String id;
    private String name;

    public RegionVO() {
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
