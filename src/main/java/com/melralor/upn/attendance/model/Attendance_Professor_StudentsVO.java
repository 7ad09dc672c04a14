/*
 * A plain holder: four strings stored and returned as given. The percentage stays text and is not
 * checked or parsed, so any formatting the caller wants happens at display time.
 */
package com.melralor.upn.attendance.model;

import java.io.Serializable;

/**
 * One student in the professor's attendance list: id, name, photo url and attended percentage.
 */
public class Attendance_Professor_StudentsVO implements Serializable
{

	/**
	 * Changing this value breaks reading instances serialized under the old value.
	 */
	private static final long serialVersionUID = 7302157765032954318L;

	private String studentId;
	private String percentage;
	private String studentName;
	/**
	 * Accessed only through getURL and setURL.
	 */
	private String URL;

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}
}
