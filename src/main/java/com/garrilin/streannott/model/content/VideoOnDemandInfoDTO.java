/*
 * Serializable holder of a language code with a title and description, read and written through
 * plain accessors. VideoOnDemand also creates one directly for featured items, setting only title
 * and description and leaving languageCode null.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * Title and description of a VOD in one language.
 */
public class VideoOnDemandInfoDTO implements Serializable {
    private String languageCode;
    private String title;
    private String description;

    public VideoOnDemandInfoDTO() {
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
