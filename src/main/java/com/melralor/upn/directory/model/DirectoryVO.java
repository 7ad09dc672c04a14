/*
 * Carries one person's directory data as text fields plus one boolean, written through setters and
 * read back through getters by the screens that list, map or show alumni. Every value is kept as
 * received, with no parsing, so flags, coordinates, JSON and timestamps all stay strings that
 * callers convert themselves. Each field is null, or false for shareWorkExp, until its setter
 * runs.
 */
package com.melralor.upn.directory.model;

import java.io.Serializable;

/**
 * One alumnus, as the directory search, the colleagues map and the alumni profile services return
 * it.
 */
public class DirectoryVO implements Serializable {

    /**
     * Kept fixed so a serialized instance still reads back after fields are added; changing it
     * makes copies serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4410857273693420965L;

    /**
     * Every field is a String or a boolean, so default Java serialization covers the whole object
     * without custom writeObject code; a new field of a non-serializable type would break that.
     */
    private String userId;
    private String userIdLMS;
    private String userNC;
    private String userName;
    private String name;
    private String fullName;
    private String profileName;
    private String profileId;
    private String profile;
    private String email;
    private String description;
    private String statusIcon;
    /**
     * Seconds kept as text, not a number; any arithmetic needs a parse first and has to cope with
     * null.
     */
    private String deltaSeconds;
    private String firstSeen;
    private String lastSeen;
    private String imageURL;
    private String imageURLSmall;
    /** Nothing fills it yet, so the detail loads imageURL. */
    private String userImage;
    private String campus;
    private String campusDesc;
    /** Program (career) name. */
    private String course;
    private String careerDescription;
    private String generation;
    private String yearGeneration;
    private String company;
    private String companyPosition;
    private String workType;
    /** "true" when the person is registered in the app; others can only be invited. */
    private String exist;
    /** JSON text. */
    private String rosterData;
    /** Decimal degrees as text. */
    private String latitude;
    /** Decimal degrees as text. */
    private String longitude;
    /**
     * The only non-text field; as a primitive it defaults to false, so an instance whose setter
     * never ran reads as false rather than unknown.
     */
    private boolean shareWorkExp;

    /**
     * Leaves every String field null and shareWorkExp false; values then arrive through the
     * setters below.
     */
    public DirectoryVO() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIdLMS(String userIdLMS) {
        this.userIdLMS = userIdLMS;
    }

    public void setUserNC(String userNC) {
        this.userNC = userNC;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public void setDeltaSeconds(String deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public void setFirstSeen(String firstSeen) {
        this.firstSeen = firstSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setImageURLSmall(String imageURLSmall) {
        this.imageURLSmall = imageURLSmall;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public void setCampusDesc(String campusDesc) {
        this.campusDesc = campusDesc;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCareerDescription(String careerDescription) {
        this.careerDescription = careerDescription;
    }

    public String getGeneration() {
        return generation;
    }

    public void setGeneration(String generation) {
        this.generation = generation;
    }

    public void setYearGeneration(String yearGeneration) {
        this.yearGeneration = yearGeneration;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyPosition() {
        return companyPosition;
    }

    public void setCompanyPosition(String companyPosition) {
        this.companyPosition = companyPosition;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    /**
     * Returns the flag as text, so a check compares strings: "true".equals(getExist()) is true
     * only for exactly "true" and stays false for null, "TRUE" or "1".
     */
    public String getExist() {
        return exist;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }

    /**
     * Returns the stored JSON text as is, unparsed; callers parse it themselves and must handle
     * null when it was never set.
     */
    public String getRosterData() {
        return rosterData;
    }

    public void setRosterData(String rosterData) {
        this.rosterData = rosterData;
    }

    /**
     * Text such as "-12.05" has to go through Double.parseDouble before it can place a point; null
     * makes that throw NullPointerException and empty text NumberFormatException.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isShareWorkExp() {
        return shareWorkExp;
    }

    public void setShareWorkExp(boolean shareWorkExp) {
        this.shareWorkExp = shareWorkExp;
    }
}
