/*
 * Holds a radio's name and info message for one language code; Radio matches the code against the
 * selected language ignoring case.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * Name and info message of a radio in one language.
 */
public class RadioInfoDTO implements Serializable {
    /**
     * May be null: Radio skips such entries when matching, and the info Radio builds from a
     * featured item never sets it.
     */
    private String languageCode;
    private String name;
    private String infoMessage;

    public RadioInfoDTO() {
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }
}
