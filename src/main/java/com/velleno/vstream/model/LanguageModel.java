package com.velleno.vstream.model;

/**
 * One row of the language list: its name and whether it is the ticked one.
 */
public class LanguageModel {

    private String languageStr;
    private boolean isCheck;

    public LanguageModel(String languageStr, boolean isCheck) {
        this.languageStr = languageStr;
        this.isCheck = isCheck;
    }

    public String getLanguageStr() {
        return languageStr;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
