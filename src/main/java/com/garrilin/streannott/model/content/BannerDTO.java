/*
 * Holds a banner's id, image and url as plain strings with a getter and setter for each; every
 * field is null until set, and nothing here checks their content.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * A banner item of a featured row.
 */
public class BannerDTO implements Serializable {
    private String id;
    private String image;
    private String url;

    public BannerDTO() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
