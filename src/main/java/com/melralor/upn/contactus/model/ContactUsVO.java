package com.melralor.upn.contactus.model;

import java.io.Serializable;

/**
 * One row of a contact list: a person card (branch, name, phone, email, image) or, in the alumni
 * list, a header or contact line (cellId "header", type "name", "phone", "whatsapp" or "email").
 */
public class ContactUsVO implements Serializable {

    private static final long serialVersionUID = -1460934532508734266L;

    private String branchName;
    private String name;
    private String phone;
    private String email;
    private String img;
    private String cellId;
    private String type;
    /** Row view type, 0 or 1; nothing sets it, so every row is 0. */
    private int level;

    public ContactUsVO() {
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }
}
