/*
 * A plain holder for a benefits category: three strings stored and returned without checks.
 */
package com.melralor.upn.benefits.model;

import java.io.Serializable;

/**
 * A benefits category: id, name and display color ("" or a value Color.parseColor accepts).
 */
public class CategoryVO implements Serializable {

    private static final long serialVersionUID = -3188626513476471093L;

    private String id;
    /**
     * Because an empty color is allowed, callers must check for it before calling
     * Color.parseColor, which throws on text it cannot parse.
     */
    private String color;
    private String name;

    public CategoryVO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
