/*
 * Serializable bean for a menu entry: a tag, an image and a list of per-language names, each with
 * a plain getter and setter. AppSetting's DTO constructor copies all three and picks one name from
 * the list each time it is read.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;
import java.util.List;

/**
 * A menu entry of the basic reseller: tag, icon and its names per language.
 */
public class AppSettingDTO implements Serializable {
    private String tag;
    private String image;
    private List<AppSettingInfoDTO> appSettingInfos;

    public AppSettingDTO() {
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

    public List<AppSettingInfoDTO> getAppSettingInfos() {
        return appSettingInfos;
    }

    public void setAppSettingInfos(List<AppSettingInfoDTO> appSettingInfos) {
        this.appSettingInfos = appSettingInfos;
    }
}
