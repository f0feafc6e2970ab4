/*
 * Builds a read-only display category from a CategoryDTO: the constructor copies id, type, images
 * and order, then chooses one name from the per-language infos using the language selected at that
 * moment. The name is fixed at construction, so a later language change needs a new Category.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;

/**
 * A category as lists show it: the DTO with its name in the selected language.
 */
public class Category implements Serializable {
    private String id;
    private String type;
    private String name;
    private String image;
    private String detailScreenImage;
    private int order;

    public Category() {
    }

    public Category(CategoryDTO dto) {
        this.id = dto.getId();
        this.type = dto.getType();
        this.image = dto.getImage();
        this.detailScreenImage = dto.getDetailScreenImage();
        this.order = dto.getOrder();
        // the name in the selected language, else the first
        if (dto.getCategoryInfos() != null && !dto.getCategoryInfos().isEmpty()) {
            String language = SharedPreferencesHelper.getSelectedLanguage();
            // For infos [en "News", de "Nachrichten"], a selected language of "DE" gives
            // "Nachrichten" because the match ignores case, and "fr" gives "News"; an info whose
            // code is null is skipped, and null or empty infos leave name null.
            this.name = dto.getCategoryInfos().get(0).getName();
            for (CategoryInfoDTO info : dto.getCategoryInfos()) {
                if (info.getLanguageCode() != null && info.getLanguageCode().equalsIgnoreCase(language)) {
                    this.name = info.getName();
                    break;
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDetailScreenImage() {
        return detailScreenImage;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        // Falls back to the id when no name was chosen; if both are null the result is the string
        // "null".
        return name != null ? name : String.valueOf(id);
    }
}
