/*
 * Serializable, cloneable value holder for one timetable entry: eight string fields behind plain
 * accessors, plus an int level that tells which kind of row a given copy stands for in a grouped
 * list.
 */
package com.melralor.upn.schedule.model;

import java.io.Serializable;

/**
 * One class of the timetable. Grouping copies made by ScheduleModel.getScheduleGroupedList are
 * day headers with level 0; class rows keep level ScheduleConstants.TOTAL_GROUPED - 1.
 */
public class ScheduleVO implements Serializable, Cloneable {

    /**
     * Fixed serial version, so instances passed through Serializable channels keep matching this
     * class while its fields stay the same.
     */
    private static final long serialVersionUID = 2961750382461327711L;
    private String day;
    private String startTime;
    private String endTime;
    private String courseName;
    private String courseCode;
    private String classroomType;
    private String classroom;
    private String module;
    /**
     * A new instance starts at 0, the day header level, so a class row must have its level set
     * explicitly.
     */
    private int level;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getClassroomType() {
        return classroomType;
    }

    public void setClassroomType(String classroomType) {
        this.classroomType = classroomType;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Shallow copy, used for the day header rows of the grouped list.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Cloneable is implemented, so Object.clone does not throw here. Every field is a String
        // or an int, so a copy can be changed through its setters, such as setLevel, without
        // touching the original.
        return super.clone();
    }
}
