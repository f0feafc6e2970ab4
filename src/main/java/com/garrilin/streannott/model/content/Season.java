/*
 * Plain serializable holder that pairs a season id and name with its episodes. A new instance
 * leaves every field null until a setter fills it.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/**
 * One season of a show with its episodes.
 */
public class Season implements Serializable {
    private String id;
    private String name;
    /**
     * The setter and getter pass the same list reference through, so changes made through
     * getEpisodes change this season.
     */
    private List<VideoOnDemand> episodes;

    public Season() {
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

    public List<VideoOnDemand> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<VideoOnDemand> episodes) {
        this.episodes = episodes;
    }
}
