/*
 * Holds one language's name and description of a package plan. PackagePlan compares languageCode
 * case-insensitively with the selected language and takes the first entry when none matches.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/**
 * Name and description of a package plan in one language.
 */
public class PackagePlanInfoDTO implements Serializable {
    /**
     * A null code never matches, so such an entry is chosen only as the first-entry fallback.
     */
    private String languageCode;
    private String name;
    private String description;

    public PackagePlanInfoDTO() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
