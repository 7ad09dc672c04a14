package com.melralor.upn.grades.model;

import java.io.Serializable;

/**
 * One student of a course in the professor's grades screens: id, full name and photo url.
 */
public class StudentsVO implements Serializable {

    private static final long serialVersionUID = -6129400713785620573L;

    private String studentId;
    private String studentName;
    private String url;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
