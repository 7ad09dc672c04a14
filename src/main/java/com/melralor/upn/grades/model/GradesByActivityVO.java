/*
 * Serializable holder of six String values for one student under one activity, read and written
 * only through plain getters and setters with no checks, so any of them may be null.
 */
package com.melralor.upn.grades.model;

import java.io.Serializable;

public class GradesByActivityVO implements Serializable {

    /**
     * Lists cached on disk deserialize only while this value matches; a mismatch throws an
     * IOException, which the caching model logs before starting with an empty cache.
     */
    private static final long serialVersionUID = 2658110745171771748L;

    private String studentFullName;
    /**
     * All six fields are Strings, which keeps the whole object writable by ObjectOutputStream.
     */
    private String grade,
            userId,
            gradeColor,
            studentState,
            imageUrlSmall;

    public String getImageUrlSmall() {
        return imageUrlSmall;
    }

    public void setImageUrlSmall(String imageUrlSmall) {
        this.imageUrlSmall = imageUrlSmall;
    }

    public String getStudentFullName() {
        return studentFullName;
    }

    public void setStudentFullName(String studentFullName) {
        this.studentFullName = studentFullName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStudentState() {
        return studentState;
    }

    public void setStudentState(String studentState) {
        this.studentState = studentState;
    }

    public String getGradeColor() {
        return gradeColor;
    }

    public void setGradeColor(String gradeColor) {
        this.gradeColor = gradeColor;
    }

}
