/*
 * Wraps the user's ServiceDTO list in one object. The list stays null, not empty, when the server
 * leaves it out.
 */
package com.garrilin.streannott.model.user;

import java.io.Serializable;
import java.util.List;

/**
 * The services the user owns.
 */
public class UserServicesDTO implements Serializable {
    private List<ServiceDTO> services;

    public UserServicesDTO() {
    }

    public List<ServiceDTO> getServices() {
        return services;
    }

    public void setServices(List<ServiceDTO> services) {
        this.services = services;
    }
}
