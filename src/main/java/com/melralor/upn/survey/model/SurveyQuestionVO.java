package com.melralor.upn.survey.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One question of a survey with the user's answer. Choice answers are the selected option names
 * joined by "|". hidden and mandatory are the strings the server sends ("true"/"false", "1").
 * dependsOn is the literal "null" when the question depends on no other; otherwise it is shown
 * only when the question at indexParent has the option dependsValue selected ("=") or not
 * selected ("!="). timestamp is the answer time in server seconds, and sync is false while the
 * answer has not reached the server.
 */
public class SurveyQuestionVO implements Serializable {

    private static final long serialVersionUID = 8215526613009231775L;

    private String id;
    private String questionId;
    private String surveyId;
    private String questionStatement;
    private String questionStatementDisplay;
    private String category;
    private String qtype;
    private String[] questionOptions;
    private List<SurveyOptionVO> options = new ArrayList<>();
    private String answer = "";
    private HashMap<String, Object> answered;
    private String mandatory;
    private String hidden;
    private String hasDependency;
    private String dependsOn;
    private String dependsComparator;
    private String dependsValue;
    private String indexParent;
    private int order;
    private long timestamp;
    private boolean sync = true;

    public SurveyQuestionVO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(String questionStatement) {
        this.questionStatement = questionStatement;
    }

    public String getQuestionStatementDisplay() {
        return questionStatementDisplay;
    }

    public void setQuestionStatementDisplay(String questionStatementDisplay) {
        this.questionStatementDisplay = questionStatementDisplay;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getQtype() {
        return qtype;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }

    public void setQuestionOptions(String[] questionOptions) {
        this.questionOptions = questionOptions;
    }

    public List<SurveyOptionVO> getOptions() {
        return options;
    }

    public void setOptions(List<SurveyOptionVO> options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * A null answer is stored as "", so getAnswer never returns null.
     */
    public void setAnswer(String answer) {
        this.answer = answer != null ? answer : "";
    }

    public void setAnswered(HashMap<String, Object> answered) {
        this.answered = answered;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public void setHasDependency(String hasDependency) {
        this.hasDependency = hasDependency;
    }

    public String getDependsOn() {
        return dependsOn;
    }

    public void setDependsOn(String dependsOn) {
        this.dependsOn = dependsOn;
    }

    public String getDependsComparator() {
        return dependsComparator;
    }

    public void setDependsComparator(String dependsComparator) {
        this.dependsComparator = dependsComparator;
    }

    public String getDependsValue() {
        return dependsValue;
    }

    public void setDependsValue(String dependsValue) {
        this.dependsValue = dependsValue;
    }

    public String getIndexParent() {
        return indexParent;
    }

    public void setIndexParent(String indexParent) {
        this.indexParent = indexParent;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
