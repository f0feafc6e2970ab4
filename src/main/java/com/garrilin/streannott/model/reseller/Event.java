/*
 * Read-only screen model of an event, built from an EventDTO. Unlike the DTO it stores price as a
 * primitive long, converting null to 0 once in the constructor, so getPrice needs no null check.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/**
 * An event as the events list shows it. date is epoch ms, price in cents.
 */
public class Event implements Serializable {
    private String id;
    private String name;
    private String description;
    private String image;
    private String location;
    private long date;
    private long price;

    public Event() {
    }

    /**
     * Copies every field; a null dto throws NullPointerException at the first getter.
     */
    public Event(EventDTO dto) {
        this.id = dto.getId();
        this.name = dto.getName();
        this.description = dto.getDescription();
        this.image = dto.getImage();
        this.location = dto.getLocation();
        this.date = dto.getDate();
        // Example: a DTO price of null becomes 0, and 1500 stays 1500.
        this.price = dto.getPrice() == null ? 0 : dto.getPrice();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLocation() {
        return location;
    }

    public long getDate() {
        return date;
    }

    public long getPrice() {
        return price;
    }
}
