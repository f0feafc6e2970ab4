package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.List;

/**
 * A menu or settings entry: tag (what it opens), icon and its name. The full reseller sends it
 * with one appSettingInfo; built from an AppSettingDTO or a tag and name, it picks the info in the
 * selected language.
 */
public class AppSetting implements Serializable {
    private String tag;
    private String image;
    private AppSettingInfoDTO appSettingInfo;
    private List<AppSettingInfoDTO> appSettingInfos;

    public AppSetting() {
    }

    /**
     * A built-in entry with a fixed name.
     */
    public AppSetting(String tag, String name) {
        this.tag = tag;
        this.appSettingInfo = new AppSettingInfoDTO();
        this.appSettingInfo.setName(name);
    }

    public AppSetting(AppSettingDTO dto) {
        this.tag = dto.getTag();
        this.image = dto.getImage();
        this.appSettingInfos = dto.getAppSettingInfos();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The single info if set, else the one in the selected language, else the first; null if none.
     */
    public AppSettingInfoDTO getAppSettingInfo() {
        if (appSettingInfo != null || appSettingInfos == null || appSettingInfos.isEmpty()) {
            return appSettingInfo;
        }
        String language = SharedPreferencesHelper.getSelectedLanguage();
        for (AppSettingInfoDTO info : appSettingInfos) {
            if (info.getLanguageCode() != null && info.getLanguageCode().equalsIgnoreCase(language)) {
                return info;
            }
        }
        return appSettingInfos.get(0);
    }

    public void setAppSettingInfo(AppSettingInfoDTO appSettingInfo) {
        this.appSettingInfo = appSettingInfo;
    }
}
