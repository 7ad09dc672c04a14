/*
 * Holds the credit counts and average grade of an academic summary, all kept as strings exactly as
 * received, empty when the backend omits them.
 */
package com.melralor.upn.historicalcourse.model;

import java.io.Serializable;

public class AcademicRecordVO implements Serializable {

    /**
     * These objects are serialized inside the HistoricalCourseModel file, so changing this value
     * makes older files fail to read and the model start empty.
     */
    private static final long serialVersionUID = -9035527054086858423L;

    private String creditSubscribed;
    private String creditApproved;
    private String creditFailed;
    private String creditPendings;
    private String averageGrade;

    public AcademicRecordVO() {
    }

    public String getCreditSubscribed() {
        return creditSubscribed;
    }

    public void setCreditSubscribed(String creditSubscribed) {
        this.creditSubscribed = creditSubscribed;
    }

    public String getCreditApproved() {
        return creditApproved;
    }

    public void setCreditApproved(String creditApproved) {
        this.creditApproved = creditApproved;
    }

    public String getCreditFailed() {
        return creditFailed;
    }

    public void setCreditFailed(String creditFailed) {
        this.creditFailed = creditFailed;
    }

    public String getCreditPendings() {
        return creditPendings;
    }

    public void setCreditPendings(String creditPendings) {
        this.creditPendings = creditPendings;
    }

    public String getAverageGrade() {
        return averageGrade;
    }

    public void setAverageGrade(String averageGrade) {
        this.averageGrade = averageGrade;
    }
}
