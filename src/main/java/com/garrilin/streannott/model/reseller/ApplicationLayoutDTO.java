/*
 * Serializable bean holding two landscape permissions and a list of FeaturedContentDTO items, each
 * with a plain getter and setter.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;
import java.util.List;

/**
 * The application layout: landscape rules per device kind and the layout content.
 */
public class ApplicationLayoutDTO implements Serializable {
    /**
     * Both flags are boxed Booleans with three states: true, false, or null when absent. Unboxing
     * a null into boolean throws NullPointerException, so readers must check for null first.
     */
    private Boolean allowLandscapePhones;
    private Boolean allowLandscapeTablets;
    private List<FeaturedContentDTO> content;

    public ApplicationLayoutDTO() {
    }

    public Boolean getAllowLandscapePhones() {
        return allowLandscapePhones;
    }

    public void setAllowLandscapePhones(Boolean allowLandscapePhones) {
        this.allowLandscapePhones = allowLandscapePhones;
    }

    public Boolean getAllowLandscapeTablets() {
        return allowLandscapeTablets;
    }

    public void setAllowLandscapeTablets(Boolean allowLandscapeTablets) {
        this.allowLandscapeTablets = allowLandscapeTablets;
    }

    public List<FeaturedContentDTO> getContent() {
        return content;
    }

    public void setContent(List<FeaturedContentDTO> content) {
        this.content = content;
    }
}
