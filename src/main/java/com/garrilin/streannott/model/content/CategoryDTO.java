/*
 * Mutable Serializable bean for a category as the server sends it; each field stays null, or 0 for
 * order, until set. Category reads it to build a display name from categoryInfos, while Channel
 * and Radio hold a CategoryDTO reference as is.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/**
 * A content category: id, type ("show", "youtube", ...), images, order and names per language.
 */
public class CategoryDTO implements Serializable {
    private String id;
    private String type;
    private String image;
    private String detailScreenImage;
    private int order;
    private String defaultLanguageCode;
    /**
     * May be null or empty, in which case Category leaves its name null; entry order matters
     * because the first entry is the fallback name.
     */
    private List<CategoryInfoDTO> categoryInfos;

    public CategoryDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetailScreenImage() {
        return detailScreenImage;
    }

    public void setDetailScreenImage(String detailScreenImage) {
        this.detailScreenImage = detailScreenImage;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDefaultLanguageCode() {
        return defaultLanguageCode;
    }

    public void setDefaultLanguageCode(String defaultLanguageCode) {
        this.defaultLanguageCode = defaultLanguageCode;
    }

    public List<CategoryInfoDTO> getCategoryInfos() {
        return categoryInfos;
    }

    public void setCategoryInfos(List<CategoryInfoDTO> categoryInfos) {
        this.categoryInfos = categoryInfos;
    }
}
