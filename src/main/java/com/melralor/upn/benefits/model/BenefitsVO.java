/*
 * A mutable holder for one benefit of the older benefits list. Its text fields are stored as
 * given. Its region and category lists start empty, so the getters return a list unless a setter
 * stores null. The list setters keep the reference they are given, which is how several items can
 * share one list.
 */
package com.melralor.upn.benefits.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One benefit of the benefits list, with the regions and categories it belongs to. Filtered
 * copies share the region and category lists of the cached item.
 */
public class BenefitsVO implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 4405812375910833121L;

    private String title;
    private String desc;
    private String pub_date;
    private String end_date;
    private String img;
    private String imgSmall;
    private String user_id;
    private String url;
    private String creation_date;
    /**
     * The getter returns this list itself, so adding to or removing from it changes every item
     * that shares it.
     */
    private List<RegionVO> regionVOs = new ArrayList<>();
    /**
     * Shared the same way as regionVOs; a change through one item's getter shows in every item
     * holding the list.
     */
    private List<CategoryVO> categoryVOs = new ArrayList<>();

    public BenefitsVO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPub_date() {
        return pub_date;
    }

    public void setPub_date(String pub_date) {
        this.pub_date = pub_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgSmall() {
        return imgSmall;
    }

    public void setImgSmall(String imgSmall) {
        this.imgSmall = imgSmall;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public List<RegionVO> getRegionVOs() {
        return regionVOs;
    }

    /**
     * Stores the reference, not a copy; a later change to the caller's list shows here.
     */
    public void setRegionVOs(List<RegionVO> regionVOs) {
        this.regionVOs = regionVOs;
    }

    public List<CategoryVO> getCategoryVOs() {
        return categoryVOs;
    }

    public void setCategoryVOs(List<CategoryVO> categoryVOs) {
        this.categoryVOs = categoryVOs;
    }
}
