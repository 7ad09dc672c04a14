/*
 * Holds one course's fields as plain properties, plus a level that CourseModel's grouped list uses
 * to mark header copies. It is serializable so that lists of it persist inside CourseModel's file,
 * and cloneable so that grouping can copy a course. Course details stay as raw JSON text, parsed
 * on each read.
 */
package com.melralor.upn.course.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseVO implements Serializable, Cloneable {

    /**
     * Fixed so that courses already saved by CourseModel stay readable after compatible changes to
     * this class.
     */
    private static final long serialVersionUID = 8657778619781346328L;
    private String courseId;
    private String courseName;
    private String courseIdLMS;
    private String courseCodeDisplay;
    private String courseCode;
    private String typeId;
    private String type;
    /**
     * Each professor is a string-to-string map; a clone shares this same list.
     */
    private ArrayList<HashMap<String, String>> professorList;
    private String courseNC;
    private boolean isVirtual;
    private String section;
    private String period;
    private String courseData;
    /**
     * Depth of a header copy made by CourseModel.getCourseGroupedList, counting from 0 for the
     * first grouping method; the course entries themselves are not given a level there.
     */
    private int level;

    /**
     * Only the String getters work as grouping or filter methods in CourseModel; any other return
     * type makes its reflective lookup yield an empty string.
     */
    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCourseIdLMS() {
        return courseIdLMS;
    }

    public void setCourseIdLMS(String courseIdLMS) {
        this.courseIdLMS = courseIdLMS;
    }

    public String getCourseCodeDisplay() {
        return courseCodeDisplay;
    }

    public void setCourseCodeDisplay(String courseCodeDisplay) {
        this.courseCodeDisplay = courseCodeDisplay;
    }

    /**
     * CourseModel sorts by this value with String.compareTo, which is case-sensitive.
     */
    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public ArrayList<HashMap<String, String>> getProfessorList() {
        return professorList;
    }

    public void setProfessorList(ArrayList<HashMap<String, String>> professorList) {
        this.professorList = professorList;
    }

    /**
     * Returns a new JSONObject on each call, so edits to it don't change the stored text; text
     * that isn't valid JSON gives an empty object.
     */
    public JSONObject getCourseData() {
        JSONObject courseDataJSON;
        try {
            courseDataJSON = new JSONObject(courseData);
        } catch (JSONException e) {
            e.printStackTrace();
            courseDataJSON = new JSONObject();
        }
        return courseDataJSON;
    }

    public void setCourseData(String courseData) {
        this.courseData = courseData;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCourseNC() {
        return courseNC;
    }

    public void setCourseNC(String courseNC) {
        this.courseNC = courseNC;
    }

    public boolean isVirtual() {
        return isVirtual;
    }

    public void setVirtual(boolean virtual) {
        isVirtual = virtual;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Object.clone makes a shallow copy: strings are shared harmlessly, but the copy and the
     * original share the same professorList.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    @Override
    public String toString() {
        return "CourseVO{" +
                "courseId='" + courseId + '\'' +
                ", courseName='" + courseName + '\'' +
                ", courseIdLMS='" + courseIdLMS + '\'' +
                ", courseCodeDisplay='" + courseCodeDisplay + '\'' +
                ", courseCode='" + courseCode + '\'' +
                ", typeId='" + typeId + '\'' +
                ", type='" + type + '\'' +
                ", professorList=" + professorList +
                ", courseNC='" + courseNC + '\'' +
                ", isVirtual=" + isVirtual +
                ", section='" + section + '\'' +
                ", period='" + period + '\'' +
                ", courseData='" + courseData + '\'' +
                ", level=" + level +
                '}';
    }
}
