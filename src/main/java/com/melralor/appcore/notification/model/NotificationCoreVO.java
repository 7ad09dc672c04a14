package com.melralor.appcore.notification.model;

import java.io.Serializable;

/**
 * A notification of the user. code tells the module (ann, evt, msg, grd, asg, fil, ben, rcd, sch,
 * new, gnr); idA is the item and idB the course or thread, either may be empty.
 */
public class NotificationCoreVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	private String idA;
	private String idB;
	private String title;
	private String message;
	private String date;
	private boolean read;

	public NotificationCoreVO() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIdA() {
		return idA;
	}

	public void setIdA(String idA) {
		this.idA = idA;
	}

	public String getIdB() {
		return idB;
	}

	public void setIdB(String idB) {
		this.idB = idB;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
