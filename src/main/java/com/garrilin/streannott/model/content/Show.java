/*
 * Read-only screen model of a show, filled field by field from a ShowDTO or left empty by the
 * no-argument constructor. After construction only the season list can be replaced. Price stays
 * boxed, so a missing server value survives as null until getPrice turns it into 0.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/**
 * A TV show as the show details screen uses it. price in cents.
 */
public class Show implements Serializable {
    private String id;
    private String image;
    private String title;
    private String description;
    private String rating;
    private String contentRating;
    private Long price;
    private List<Season> seasons;

    public Show() {
    }

    /**
     * Copies every DTO field except categories, and shares the seasons list by reference. A null
     * dto throws NullPointerException at the first getter call.
     */
    public Show(ShowDTO dto) {
        this.id = dto.getId();
        this.image = dto.getImage();
        this.title = dto.getTitle();
        this.description = dto.getDescription();
        this.rating = dto.getRating();
        this.contentRating = dto.getContentRating();
        this.price = dto.getPrice();
        this.seasons = dto.getSeasons();
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRating() {
        return rating;
    }

    public String getContentRating() {
        return contentRating;
    }

    /**
     * An unset price reads as 0.
     */
    public long getPrice() {
        return price == null ? 0 : price;
    }

    public List<Season> getSeasons() {
        return seasons;
    }

    /**
     * The only mutator, so seasons can be swapped after construction while every other field stays
     * as received.
     */
    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }
}
