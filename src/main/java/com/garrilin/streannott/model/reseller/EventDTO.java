/*
 * Mutable wire form of an event with plain accessors and no validation; Event copies it field by
 * field.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/**
 * An event (ticketed show) as the server sends it. date is epoch ms, price in cents.
 */
public class EventDTO implements Serializable {
    private String id;
    private String name;
    private String description;
    private String image;
    private String location;
    /**
     * Primitive, so a missing date reads as 0, the start of the epoch, rather than failing.
     */
    private long date;
    /**
     * Boxed, unlike date, so an absent price stays null; Event's constructor replaces null with 0
     * and unboxes any other value.
     */
    private Long price;

    public EventDTO() {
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }
}
