/*
 * Holds the four text fields of one activity row, set while the list is parsed and read back by
 * the row code; the average stays a string with no numeric handling here.
 */
package com.melralor.upn.grades.model;

import java.io.Serializable;

/**
 * One row of the professor's activity list of a course. A cellId of "section" marks a header row.
 */
public class ActivitiesVO implements Serializable {

    private static final long serialVersionUID = 4417265097340512835L;

    private String activityId;
    private String activityName;
    private String activityAverage;
    /**
     * Compared by value: any text other than "section", including null, leaves the row a normal
     * activity row.
     */
    private String cellId;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityAverage() {
        return activityAverage;
    }

    public void setActivityAverage(String activityAverage) {
        this.activityAverage = activityAverage;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }
}
