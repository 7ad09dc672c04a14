/*
 * Stores one event's text fields with no parsing or checks, each null until its setter runs;
 * dates, location and image stay strings for whatever reads them to format.
 */
package com.melralor.upn.jobfair.model;

import java.io.Serializable;

/**
 * Evento de zona virtual, tal como JobFairTask lo lee de "eventList".
 * @see com.melralor.upn.jobfair.model.JobFairModel
 */
public class JobFairVO implements Serializable {

    /**
     * Kept fixed so serialized instances keep reading back; changing it breaks deserialization of
     * copies written earlier.
     */
    private static final long serialVersionUID = 6125401383318563920L;

    private String title;
    private String description;
    /**
     * Set beside description as a separate string; neither is derived from the other here.
     */
    private String descriptionNoHtml;
    private String city;
    private String location;
    private String image;
    /**
     * Date kept as text; nothing here checks its form or that it comes before endDate, so
     * formatting and ordering are left to the readers.
     */
    private String startDate;
    private String endDate;
    private String url;

    public JobFairVO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionNoHtml(String descriptionNoHtml) {
        this.descriptionNoHtml = descriptionNoHtml;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
