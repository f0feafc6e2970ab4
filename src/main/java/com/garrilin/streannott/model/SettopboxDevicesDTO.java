/*
 * Holds a set-top-box id and model name, mapped to and from JSON by Gson.
 */
package com.garrilin.streannott.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A set-top-box model known to the server (getSTBs / saveSTB).
 */
public class SettopboxDevicesDTO implements Serializable {
    private String id;
    /**
     * Gson fills modelName from the key "modelName" or from "name"; when writing, it uses
     * "modelName".
     */
    @SerializedName(value = "modelName", alternate = {"name"})
    private String modelName;

    public SettopboxDevicesDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
