/*
 * Holds one YouTube entry of the reseller as an id, a type, a name, an image and its own list of
 * categories, with no checks between them.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.model.content.CategoryDTO;
import java.io.Serializable;
import java.util.List;

/**
 * A YouTube entry of the reseller: a single video or a "playlist", with its categories.
 */
public class YoutubeVideos implements Serializable {
    private String id;
    /**
     * Kept as plain text with no check, so a value other than the two expected kinds is stored
     * unchanged.
     */
    private String type;
    private String name;
    private String image;
    /**
     * Independent of ResellerDTO's top-level categories, and null when the server leaves it out.
     */
    private List<CategoryDTO> categories;

    public YoutubeVideos() {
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

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }
}
