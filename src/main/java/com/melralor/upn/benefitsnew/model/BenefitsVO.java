package com.melralor.upn.benefitsnew.model;

import java.io.Serializable;

/**
 * One benefit of a category: title, HTML description, dates, image and an optional detail link.
 * An item sent without "detail" keeps an empty BenefitsDetailsVO (no detail, no url).
 */
public class BenefitsVO implements Serializable {

    private static final long serialVersionUID = -6532780920466203744L;

    private String title;
    private String desc;
    private String startDate;
    private String endDate;
    private String img;
    private BenefitsDetailsVO benefitsDetails = new BenefitsDetailsVO();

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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public BenefitsDetailsVO getBenefitsDetails() {
        return benefitsDetails;
    }

    public void setBenefitsDetails(BenefitsDetailsVO benefitsDetails) {
        this.benefitsDetails = benefitsDetails;
    }
}
