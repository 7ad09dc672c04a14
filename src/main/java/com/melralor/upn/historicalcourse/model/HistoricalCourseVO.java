/*
 * Carries one history entry as text fields plus an int level, and supports copying so the grouping
 * code can turn a course into a header row without touching the original. Since every field is an
 * immutable String or a primitive int, the shallow clone shares nothing that either copy can
 * change through its setters, so a header's level can be set freely.
 */
package com.melralor.upn.historicalcourse.model;

import java.io.Serializable;

/**
 * One course of the student's history. Grouping copies made by
 * HistoricalCourseModel.getCourseGroupedList are headers: level 0 shows the program, level 1 the
 * semester, and course rows keep level HistoricalCourseConstants.TOTAL_GROUPED - 1.
 */
public class HistoricalCourseVO implements Serializable, Cloneable {

    private static final long serialVersionUID = -1466029339017282437L;
    private String statusCode;
    private String cellId;
    private String status;
    private String grade;
    private String courseCode;
    private String semester;
    private String courseName;
    private String finalGrade;
    private String carrerDescription;
    /**
     * A color value kept as text; whatever reads it does the conversion, so a malformed value
     * fails there, not here.
     */
    private String gradeColor;
    private String programName;
    /**
     * Starts at 0, the program-header level, until setLevel runs, so a course row whose level is
     * never set reads as a program header in the grouped list.
     */
    private int level;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getFinalGrade() {
        return finalGrade;
    }

    public void setFinalGrade(String finalGrade) {
        this.finalGrade = finalGrade;
    }

    public String getCarrerDescription() {
        return carrerDescription;
    }

    public void setCarrerDescription(String carrerDescription) {
        this.carrerDescription = carrerDescription;
    }

    public String getGradeColor() {
        return gradeColor;
    }

    public void setGradeColor(String gradeColor) {
        this.gradeColor = gradeColor;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Shallow copy, used for the header rows of the grouped list.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Works because the class implements Cloneable, so Object.clone copies every field instead
        // of throwing CloneNotSupportedException; being protected, it can be called only from the
        // same package or a subclass.
        return super.clone();
    }
}
