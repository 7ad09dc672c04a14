/*
 * Holds one document of a regulation category as plain strings, filled field by field through
 * setters. It is Serializable so it can be stored with its RegulationVO in the RegulationModel
 * file and passed inside a Bundle.
 */
package com.melralor.upn.regulation.model;

import java.io.Serializable;

/**
 * One document of a regulation category. type (link, file or text) says how type_data is opened.
 */
public class DocumentsVO implements Serializable {

    /**
     * The fixed serialVersionUID lets objects saved by persistData be read back after this class
     * is rebuilt. Changing it, or making an incompatible field change, makes reading the stored
     * file fail, and RegulationModel then starts with an empty map.
     */
    private static final long serialVersionUID = -1904652291146380557L;

    /**
     * Every field is a String, including flags such as is_available and is_new_tab and the index,
     * so each value keeps exactly the text it was set with.
     */
    private String _id;
    private String active_index;
    private String atendimentoCategory_id;
    private String is_available;
    private String category;
    private String description;
    private String countryCode;
    private String img;
    private String is_new_tab;
    private String type_data;
    private String type;
    private String title;
    private String updated_at;

    public DocumentsVO() {
    }

    /**
     * Several fields, this one included, have a setter but no getter in this class, so their
     * values travel only inside the serialized object.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    public void setActive_index(String active_index) {
        this.active_index = active_index;
    }

    public void setAtendimentoCategory_id(String atendimentoCategory_id) {
        this.atendimentoCategory_id = atendimentoCategory_id;
    }

    public void setIs_available(String is_available) {
        this.is_available = is_available;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIs_new_tab(String is_new_tab) {
        this.is_new_tab = is_new_tab;
    }

    public String getType_data() {
        return type_data;
    }

    public void setType_data(String type_data) {
        this.type_data = type_data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
