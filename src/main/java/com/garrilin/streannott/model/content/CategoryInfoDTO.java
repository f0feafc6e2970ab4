/*
 * Pairs a language code with a category name; Category compares the code against the selected
 * language ignoring case and skips entries whose code is null.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * Name of a category in one language.
 */
public class CategoryInfoDTO implements Serializable {
    private String languageCode;
    private String name;

    public CategoryInfoDTO() {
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
}
