/*
 * A mutable holder for one category of the newer benefits list. The benefits list starts empty, so
 * getBenefitsVOList returns a list unless setBenefitsVOList stores null.
 */
package com.melralor.upn.benefitsnew.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A benefits category with its name, image and benefits. A category sent without "list" keeps an
 * empty benefits list.
 */
public class CategoryVO implements Serializable {

    private static final long serialVersionUID = 2843015663072874710L;

    private String categoryName;
    private String categoryImage;
    /**
     * The getter returns this list itself, so adding benefits through it changes the category
     * directly.
     */
    private List<BenefitsVO> benefitsVOList = new ArrayList<>();

    public CategoryVO() {
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public List<BenefitsVO> getBenefitsVOList() {
        return benefitsVOList;
    }

    /**
     * Stores the given reference as it is; later changes to the caller's list show here.
     */
    public void setBenefitsVOList(List<BenefitsVO> benefitsVOList) {
        this.benefitsVOList = benefitsVOList;
    }
}
