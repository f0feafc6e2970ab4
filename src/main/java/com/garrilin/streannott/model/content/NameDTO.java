package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * A person credited on a VOD; role is "cast" or "director".
 */
public class NameDTO implements Serializable {
    private String fullName;
    private String role;

    public NameDTO() {
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
