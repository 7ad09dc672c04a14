/*
 * A plain holder for one assignment: every field is a string that a getter and setter pair reads
 * and writes with no checks or conversion. AssignmentAdapter reads status, title and the four date
 * and time fields to build a row.
 */
package com.melralor.upn.assignment.model;

import java.io.Serializable;

/**
 * One assignment of a course. Dates come as "dd-MM-yyyy" and times as "HH:mm:ss"; the
 * description is HTML. The status holds the server's category.
 */
public class AssignmentVO implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = -8394426817045927551L;

    private String id;
    /**
     * Kept as HTML text, so it needs converting before it is shown as plain text.
     */
    private String desc;
    private String title;
    private String status;
    /**
     * Paired with startTime; the adapter joins the two with a space.
     */
    private String startDate;
    private String startTime;
    /**
     * Paired with endTime; the adapter places this pair after a " - " separator.
     */
    private String endDate;
    private String endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
