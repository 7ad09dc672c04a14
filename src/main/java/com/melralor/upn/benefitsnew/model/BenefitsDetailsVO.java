/*
 * Serializable value object that pairs a has-detail flag with a URL string, set and read through
 * plain accessors so it can be stored with Java serialization.
 */
package com.melralor.upn.benefitsnew.model;

import java.io.Serializable;

/**
 * Slave class of Benefits details
 *
 */
public class BenefitsDetailsVO implements Serializable {

    private boolean hasDetail;
    private String url;

    public boolean hasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
