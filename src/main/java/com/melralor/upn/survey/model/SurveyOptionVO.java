package com.melralor.upn.survey.model;

import java.io.Serializable;

/**
 * One option of a single or multiple choice question, and whether the user selected it.
 */
public class SurveyOptionVO implements Serializable {

    private static final long serialVersionUID = -5094125790046152412L;

    private String optionName;
    private boolean optionSelected;
    /**
     * The qtype of the question the option belongs to.
     */
    private String type;

    public SurveyOptionVO() {
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(boolean optionSelected) {
        this.optionSelected = optionSelected;
    }

    public void setType(String type) {
        this.type = type;
    }
}
