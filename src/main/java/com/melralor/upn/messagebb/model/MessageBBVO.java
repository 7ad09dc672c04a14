/*
 * Plain serializable holder with a public no-argument constructor and accessors; every field is a
 * String that stays null until its setter runs. Instances are stored inside the lists that
 * MessageBBModel caches and writes to its file with Java serialization, so the shape of this class
 * is part of that file's format.
 */
package com.melralor.upn.messagebb.model;

import java.io.Serializable;

/**
 * One message of the inbox or sent list, as the message list service returns it. dateTime is the
 * raw value and dateTimeShow the one for display; hasBeenRead is the text "true" or "false".
 */
public class MessageBBVO implements Serializable {

	/**
	 * Changing this value, or making an incompatible field change, makes readObject in
	 * MessageBBModel.loadData throw InvalidClassException; that is an IOException, so the saved
	 * file is logged and skipped and the cache starts empty.
	 */
	private static final long serialVersionUID = 8815307934626474410L;

	/**
	 * Every value is kept as text, exactly as it is set; nothing here parses or checks it.
	 */
	private String desc;
	private String dateTime;
	private String dateTimeShow;
	private String hasBeenRead;
	private String hasAttachement;
	private String attachedURL;
	private String recepients;
	private String attachedFileName;
	private String courseCode;
	private String id;
	private String sender;
	private String content;
	private String attachedLink;
	private String senderName;
	private String courseName;

	/**
	 * Needed to build an empty instance that is then filled through the setters.
	 */
	public MessageBBVO() {
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getDateTimeShow() {
		return dateTimeShow;
	}

	public void setDateTimeShow(String dateTimeShow) {
		this.dateTimeShow = dateTimeShow;
	}

	/**
	 * Text rather than a boolean; test it with "true".equals(getHasBeenRead()), which also gives
	 * false while the field is still null.
	 */
	public String getHasBeenRead() {
		return hasBeenRead;
	}

	public void setHasBeenRead(String hasBeenRead) {
		this.hasBeenRead = hasBeenRead;
	}

	public void setHasAttachement(String hasAttachement) {
		this.hasAttachement = hasAttachement;
	}

	public void setAttachedURL(String attachedURL) {
		this.attachedURL = attachedURL;
	}

	public String getRecepients() {
		return recepients;
	}

	public void setRecepients(String recepients) {
		this.recepients = recepients;
	}

	public void setAttachedFileName(String attachedFileName) {
		this.attachedFileName = attachedFileName;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAttachedLink(String attachedLink) {
		this.attachedLink = attachedLink;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
}
