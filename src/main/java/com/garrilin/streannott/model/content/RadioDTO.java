/*
 * Mutable Serializable bean for a radio as received, with a getter and setter per field; each
 * field is null until set. Radio copies its scalar fields, picks one entry from radioInfos, and
 * takes its category from the caller rather than from categories.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/**
 * A radio as the server sends it. type and externalStreamType select the stream URL.
 */
public class RadioDTO implements Serializable {
    private String id;
    private String image;
    private String imagePlayer;
    private String imageDarkBg;
    private String imageLightBg;
    private String type;
    private String externalStreamType;
    /**
     * Entry order matters: Radio falls back to the first entry when none matches the selected
     * language, and keeps no info when the list is null or empty.
     */
    private List<RadioInfoDTO> radioInfos;
    private List<CategoryDTO> categories;

    /**
     * Radio(FeaturedContentDTO) uses an instance made here as an empty source when the item
     * carries no radio.
     */
    public RadioDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePlayer() {
        return imagePlayer;
    }

    public void setImagePlayer(String imagePlayer) {
        this.imagePlayer = imagePlayer;
    }

    public String getImageDarkBg() {
        return imageDarkBg;
    }

    public void setImageDarkBg(String imageDarkBg) {
        this.imageDarkBg = imageDarkBg;
    }

    public String getImageLightBg() {
        return imageLightBg;
    }

    public void setImageLightBg(String imageLightBg) {
        this.imageLightBg = imageLightBg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExternalStreamType() {
        return externalStreamType;
    }

    public void setExternalStreamType(String externalStreamType) {
        this.externalStreamType = externalStreamType;
    }

    public List<RadioInfoDTO> getRadioInfos() {
        return radioInfos;
    }

    public void setRadioInfos(List<RadioInfoDTO> radioInfos) {
        this.radioInfos = radioInfos;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }
}
