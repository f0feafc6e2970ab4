/*
 * Mutable wire form of a show, with a no-argument constructor and a direct getter and setter for
 * each field. It holds no logic or validation. It differs from Show by carrying categories and by
 * returning price as a nullable Long, so callers reading it directly must handle a missing price
 * themselves.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/**
 * A TV show as the server sends it; price in cents.
 */
public class ShowDTO implements Serializable {
    private String id;
    private String image;
    private String title;
    private String description;
    private String rating;
    private String contentRating;
    /**
     * Boxed so an absent price stays null. getPrice hands that null through unchanged, unlike
     * Show.getPrice.
     */
    private Long price;
    /**
     * Only the DTO has this list; Show's constructor does not copy it.
     */
    private List<CategoryDTO> categories;
    private List<Season> seasons;

    public ShowDTO() {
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

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getContentRating() {
        return contentRating;
    }

    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }

    public List<Season> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }
}
