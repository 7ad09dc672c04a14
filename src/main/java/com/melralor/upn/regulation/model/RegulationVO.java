package com.melralor.upn.regulation.model;

import java.io.Serializable;
import java.util.List;

/**
 * One regulation category with its documents. The documents list is put in a Bundle as a
 * Serializable, so it must be a serializable list such as ArrayList.
 */
public class RegulationVO implements Serializable {

    private static final long serialVersionUID = 7481025392186740326L;

    private String _id;
    private String created_at;
    private String updated_at;
    private String key;
    private String name;
    private List<DocumentsVO> documents;

    public RegulationVO() {
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DocumentsVO> getDocuments() {
        return documents;
    }

    public void setDocuments(List<DocumentsVO> documents) {
        this.documents = documents;
    }
}
