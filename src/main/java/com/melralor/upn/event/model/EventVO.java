/*
 * Holds one event's fields as text plus an int row level, written by setters while the list is
 * parsed and read back through getters. Because instances are stored and passed in Bundles, every
 * field has to stay serializable; all are String or int. Dates appear in several fields
 * (dateStart, dateEnd, timeStart, timestart, str_timeEnd and the schedule pair), each kept as its
 * own untouched string with no conversion between them here.
 */
package com.melralor.upn.event.model;

import java.io.Serializable;

/**
 * One event of a list, as EventTask reads it from "eventList". The level (0 MOODLE, 1 PORTAL,
 * 2 any other type) is the adapter's row type. Stored in EventModel and passed in Bundles.
 */
public class EventVO implements Serializable {

	/**
	 * Kept fixed so an EventVO written into a Bundle reads back into this class; a changed value
	 * makes that deserialization fail.
	 */
	private static final long serialVersionUID = -2871163375528143466L;

	private String principal;
	/**
	 * Defaults to 0 when never set, which is the MOODLE row type, so an event whose level was not
	 * assigned is laid out as a MOODLE row.
	 */
	private int level;
	private String title;
	private String id;
	private String name;
	private String dateStart;
	private String dateStartSchedule;
	private String dateEndSchedule;
	private String dateEnd;
	/**
	 * A separate field from timestart below even though the names differ only by one capital
	 * letter; swapping their accessors mixes up two values.
	 */
	private String timeStart;
	private String timeEnd;
	private String courseCodeDisplay;
	/**
	 * Plain-text variant kept beside description; both are stored exactly as given, and nothing
	 * here strips markup from either.
	 */
	private String descriptionNoHtml;
	private String description;
	/**
	 * The creation form sends a value under this same key, formatted as dd-MM-yyyy HH:mm:ss in
	 * UTC; a value of that form parsed in the device zone instead of UTC shifts the hour, e.g.
	 * 15:00 shows as 10:00 at UTC-5.
	 */
	private String timestart;
	/**
	 * End counterpart of timestart, under the same key the creation form sends its end date with,
	 * in the same UTC pattern.
	 */
	private String str_timeEnd;
	private String category;
	/**
	 * Capacity kept as text, so any numeric use needs a parse and has to cope with null or
	 * non-numeric values.
	 */
	private String capacity;
	private String place;
	/**
	 * This and isSubscribed are flags held as strings; no boolean conversion happens here, so
	 * checks compare text and must allow for null.
	 */
	private String hasRegistration;
	private String registrationDate;
	private String qrCodeInscription;
	private String img;
	private String evtType;
	private String url;
	private String referenceId;
	private String isSubscribed;

	/**
	 * All String fields start null and level starts at 0 until the setters run.
	 */
	public EventVO() {
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDateStart() {
		return dateStart;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public void setDateStartSchedule(String dateStartSchedule) {
		this.dateStartSchedule = dateStartSchedule;
	}

	public void setDateEndSchedule(String dateEndSchedule) {
		this.dateEndSchedule = dateEndSchedule;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public void setCourseCodeDisplay(String courseCodeDisplay) {
		this.courseCodeDisplay = courseCodeDisplay;
	}

	public String getDescriptionNoHtml() {
		return descriptionNoHtml;
	}

	public void setDescriptionNoHtml(String descriptionNoHtml) {
		this.descriptionNoHtml = descriptionNoHtml;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTimestart() {
		return timestart;
	}

	public void setTimestart(String timestart) {
		this.timestart = timestart;
	}

	public String getStr_timeEnd() {
		return str_timeEnd;
	}

	public void setStr_timeEnd(String str_timeEnd) {
		this.str_timeEnd = str_timeEnd;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getHasRegistration() {
		return hasRegistration;
	}

	public void setHasRegistration(String hasRegistration) {
		this.hasRegistration = hasRegistration;
	}

	public String getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	public String getQrCodeInscription() {
		return qrCodeInscription;
	}

	public void setQrCodeInscription(String qrCodeInscription) {
		this.qrCodeInscription = qrCodeInscription;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getEvtType() {
		return evtType;
	}

	public void setEvtType(String evtType) {
		this.evtType = evtType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getIsSubscribed() {
		return isSubscribed;
	}

	public void setIsSubscribed(String isSubscribed) {
		this.isSubscribed = isSubscribed;
	}
}
