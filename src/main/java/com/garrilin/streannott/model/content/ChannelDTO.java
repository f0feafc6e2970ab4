/*
 * Mutable Serializable bean for a channel as received, with a getter and setter per field;
 * Channel's constructor copies all eight fields from it.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * A live channel as the server sends it.
 */
public class ChannelDTO implements Serializable {
    private String id;
    private String name;
    private String description;
    private String image;
    private String logoLightBg;
    private String logoDarkBg;
    /**
     * As an int, position is 0 when never set.
     */
    private int position;
    /**
     * May be null; Channel takes this reference over unchanged.
     */
    private CategoryDTO category;

    /**
     * Channel(FeaturedContentDTO) uses an instance made here as an empty source, so every field of
     * such a channel starts null or 0.
     */
    public ChannelDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLogoLightBg() {
        return logoLightBg;
    }

    public void setLogoLightBg(String logoLightBg) {
        this.logoLightBg = logoLightBg;
    }

    public String getLogoDarkBg() {
        return logoDarkBg;
    }

    public void setLogoDarkBg(String logoDarkBg) {
        this.logoDarkBg = logoDarkBg;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    public void setCategory(CategoryDTO category) {
        this.category = category;
    }
}
