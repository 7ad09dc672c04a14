package com.melralor.upn.survey.model;

import java.io.Serializable;

/**
 * Plain holder for one survey row. Every String field is null until its setter is called, and
 * questionsSync is false by default.
 */
public class SurveyVO implements Serializable {
	
	/**
	 * Keep this value fixed, so that instances serialized before a field change can still be read
	 * back.
	 */
	private static final long serialVersionUID = 2061147563145639086L;
	private String surveyId;
	private String surveyName;
	private String surveyQuestion;
	private String surveyDescription;
	private String url;
	private String subjectName;
	private String professorName;
	private String subjectId;
	private String professorId;
	private String programCode;
	private String programName;
	/**
	 * Only boolean field. Because it is a primitive it can never be null, so an unset value reads
	 * as false.
	 */
	private boolean questionsSync;
	private String statusDisplay;
	private String subjectType;
	
	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}


	/**
	 * Declared after its accessors, but it is still an ordinary serialized field like the others.
	 */
	private String userStatus; 
	
	/**
	 * The spelling "validatyDate" is also used in the accessor names. Renaming the field alone
	 * would break any code that finds it by name.
	 */
	private String validatyDate;

	public String getSurveyName() {
		return surveyName;
	}

	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}

	public String getValidatyDate() {
		return validatyDate;
	}

	public void setValidatyDate(String validatyDate) {
		this.validatyDate = validatyDate;
	}

	
	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyQuestion() {
		return surveyQuestion;
	}

	public void setSurveyQuestion(String surveyQuestion) {
		this.surveyQuestion = surveyQuestion;
	}

	public String getSurveyDescription() {
		return surveyDescription;
	}

	public void setSurveyDescription(String surveyDescription) {
		this.surveyDescription = surveyDescription;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the subjectName
	 */
	public String getSubjectName() {
		return subjectName;
	}

	/**
	 * @param subjectName
	 *            the subjectName to set
	 */
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * @return the professorName
	 */
	public String getProfessorName() {
		return professorName;
	}

	/**
	 * @param professorName
	 *            the professorName to set
	 */
	public void setProfessorName(String professorName) {
		this.professorName = professorName;
	}

	/**
	 * @return the programCode
	 */
	public String getProgramCode() {
		return programCode;
	}

	/**
	 * @param programCode
	 *            the programCode to set
	 */
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	/**
	 * @return the subjectId
	 */
	public String getSubjectId() {
		return subjectId;
	}

	/**
	 * @param subjectId
	 *            the subjectId to set
	 */
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * @return the professorId
	 */
	public String getProfessorId() {
		return professorId;
	}

	/**
	 * @param professorId
	 *            the professorId to set
	 */
	public void setProfessorId(String professorId) {
		this.professorId = professorId;
	}

	/**
	 * @return the programName
	 */
	public String getProgramName() {
		return programName;
	}

	/**
	 * @param programName
	 *            the programName to set
	 */
	public void setProgramName(String programName) {
		this.programName = programName;
	}

	/**
	 * @return the questionsSync
	 */
	public boolean isQuestionsSync() {
		return questionsSync;
	}

	/**
	 * @param questionsSync
	 *            the questionsSync to set
	 */
	public void setQuestionsSync(boolean questionsSync) {
		this.questionsSync = questionsSync;
	}
	
	/**
	 * @return the statusDisplay
	 */
	public String getStatusDisplay() {
		return statusDisplay;
	}

	/**
	 * @param statusDisplay
	 *            the statusDisplay to set
	 */
	public void setStatusDisplay(String statusDisplay) {
		this.statusDisplay = statusDisplay;
	}

	/**
	 * @return the subjectType
	 */
	public String getSubjectType() {
		return subjectType;
	}

	/**
	 * @param subjectType
	 *            the subjectType to set
	 */
	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

}
