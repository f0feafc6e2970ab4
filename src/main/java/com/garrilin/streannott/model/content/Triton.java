/*
 * Serializable bean for one radio station entry: an id, a separate station id, a display name, an
 * image and a sort position, each with a plain getter and setter.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * A Triton radio station; stationId is the station the Triton player tunes to.
 */
public class Triton implements Serializable {
    /**
     * Record id, distinct from stationId; neither is derived from the other.
     */
    private String id;
    private String stationId;
    private String name;
    private String image;
    /**
     * Primitive int, so an unset order reads as 0. Nothing here sorts by it or rejects duplicate
     * values.
     */
    private int order;

    public Triton() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
