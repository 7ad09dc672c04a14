/*
 * Serializable record of one grade: six String values plus a list of String-to-String maps, all
 * held and returned as set, with no checks or copying, so any may be null.
 */
package com.melralor.upn.grades.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * model creator of grades.
 */
public class GradesVO implements Serializable {

    /**
     * Stored lists restore from the cache files only while this value stays unchanged.
     */
    private static final long serialVersionUID = -3347866923309676310L;

    private String grade;
    private String gradeType;
    private String courseId;
    private String gradeColor;
    private String gradeAverage;
    private String cellId;
    /**
     * ArrayList and HashMap are both serializable, so sub components are written with the rest;
     * the getter hands back the same list, so edits through it change this object.
     */
    private ArrayList<HashMap<String, String>> subComponent;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradeType() {
        return gradeType;
    }

    public void setGradeType(String gradeType) {
        this.gradeType = gradeType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getGradeColor() {
        return gradeColor;
    }

    public void setGradeColor(String gradeColor) {
        this.gradeColor = gradeColor;
    }

    public String getGradeAverage() {
        return gradeAverage;
    }

    public void setGradeAverage(String gradeAverage) {
        this.gradeAverage = gradeAverage;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public ArrayList<HashMap<String, String>> getSubComponent() {
        return subComponent;
    }

    public void setSubComponent(ArrayList<HashMap<String, String>> subComponent) {
        this.subComponent = subComponent;
    }

}
