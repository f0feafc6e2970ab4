/*
 * Builds a read-only channel either field by field from a ChannelDTO or from a featured item, and
 * bases equality and hashing on the id alone, so channels match in lists and sets by id.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.io.Serializable;

/**
 * A live channel as the players use it (Intent extra "intentChannel", stored as JSON).
 */
public class Channel implements Serializable {
    private String id;
    private String name;
    private String description;
    private String image;
    private String logoLightBg;
    private String logoDarkBg;
    private int position;
    private CategoryDTO category;

    public Channel() {
    }

    public Channel(ChannelDTO dto) {
        this.id = dto.getId();
        this.name = dto.getName();
        this.description = dto.getDescription();
        this.image = dto.getImage();
        this.logoLightBg = dto.getLogoLightBg();
        this.logoDarkBg = dto.getLogoDarkBg();
        this.position = dto.getPosition();
        // The category is kept as the same CategoryDTO object, not a copy.
        this.category = dto.getCategory();
    }

    /**
     * From a featured item: the channel it carries if any, else its id, name, text and image.
     */
    public Channel(FeaturedContentDTO content) {
        // With no channel in the item, the chained constructor copies from an empty ChannelDTO,
        // leaving the logos and category null and position 0 before the fields below are filled
        // in.
        this(content.getChannel() != null ? content.getChannel() : new ChannelDTO());
        if (content.getChannel() == null) {
            this.id = content.getId();
            this.name = content.getName();
            this.description = content.getDescription();
            // imagePlayer wins whenever it is not null; an item with imagePlayer null and image
            // set gets image.
            this.image = content.getImagePlayer() != null ? content.getImagePlayer() : content.getImage();
        }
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

    public String getLogoLightBg() {
        return logoLightBg;
    }

    public String getLogoDarkBg() {
        return logoDarkBg;
    }

    public int getPosition() {
        return position;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        // Two channels are equal only when both ids are non-null and the same, so a Channel with a
        // null id equals no Channel.
        return o instanceof Channel && id != null && id.equals(((Channel) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals because equal channels share
        // an id.
        return id != null ? id.hashCode() : 0;
    }
}
