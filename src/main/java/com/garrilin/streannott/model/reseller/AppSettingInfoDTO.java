/*
 * Pair of a language code and a name with plain accessors. AppSetting matches languageCode against
 * the selected language ignoring case, and an entry whose code is null never matches.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/**
 * Name of a menu or settings entry in one language.
 */
public class AppSettingInfoDTO implements Serializable {
    private String languageCode;
    private String name;

    public AppSettingInfoDTO() {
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
