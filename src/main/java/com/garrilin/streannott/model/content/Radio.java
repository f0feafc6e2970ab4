/*
 * Builds a read-only radio from a RadioDTO plus a category chosen by the caller, or from a
 * featured item, and keeps one RadioInfoDTO picked for the language selected at construction time.
 * Equality and hashing use the id alone.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;

/**
 * A radio as the players use it (Intent extra "intentRadio", stored as JSON): the DTO with its
 * info in the selected language. type and externalStreamType select the stream URL.
 */
public class Radio implements Serializable {
    private String id;
    private String image;
    private String imagePlayer;
    private String imageDarkBg;
    private String imageLightBg;
    private String type;
    private String externalStreamType;
    private RadioInfoDTO radioInfo;
    private CategoryDTO category;

    public Radio() {
    }

    /**
     * The category comes from the caller; the DTO's own categories list is not read here.
     */
    public Radio(RadioDTO dto, CategoryDTO category) {
        this.id = dto.getId();
        this.image = dto.getImage();
        this.imagePlayer = dto.getImagePlayer();
        this.imageDarkBg = dto.getImageDarkBg();
        this.imageLightBg = dto.getImageLightBg();
        this.type = dto.getType();
        this.externalStreamType = dto.getExternalStreamType();
        this.category = category;
        // the info in the selected language, else the first
        if (dto.getRadioInfos() != null && !dto.getRadioInfos().isEmpty()) {
            String language = SharedPreferencesHelper.getSelectedLanguage();
            // For infos [en, es] and a selected language of "ES", the es entry is kept because the
            // match ignores case; for "de" the first entry, en, stays. With null or empty infos
            // radioInfo stays null, so getRadioInfo() can return null.
            this.radioInfo = dto.getRadioInfos().get(0);
            for (RadioInfoDTO info : dto.getRadioInfos()) {
                if (info.getLanguageCode() != null && info.getLanguageCode().equalsIgnoreCase(language)) {
                    this.radioInfo = info;
                    break;
                }
            }
        }
    }

    /**
     * From a featured item: the radio it carries if any, else its id, images and name.
     */
    public Radio(FeaturedContentDTO content) {
        // Both branches pass a null category, so a radio built from a featured item has none; with
        // no radio in the item, the empty RadioDTO leaves type, externalStreamType and the dark
        // and light images null.
        this(content.getRadio() != null ? content.getRadio() : new RadioDTO(), null);
        if (content.getRadio() == null) {
            this.id = content.getId();
            this.image = content.getImage();
            this.imagePlayer = content.getImagePlayer();
            // A fresh info is made because the empty DTO produced none; its languageCode stays
            // null.
            this.radioInfo = new RadioInfoDTO();
            this.radioInfo.setName(content.getName());
            this.radioInfo.setInfoMessage(content.getDescription());
        }
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImagePlayer() {
        return imagePlayer;
    }

    public String getImageDarkBg() {
        return imageDarkBg;
    }

    public String getImageLightBg() {
        return imageLightBg;
    }

    public String getType() {
        return type;
    }

    public String getExternalStreamType() {
        return externalStreamType;
    }

    public RadioInfoDTO getRadioInfo() {
        return radioInfo;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both ids are non-null and the same; a null id hashes to 0.
        return o instanceof Radio && id != null && id.equals(((Radio) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
