/*
 * Holds the server's record of one device: its id, kind, signature and name, each a plain string
 * with no checks.
 */
package com.garrilin.streannott.model.user;

import java.io.Serializable;

/**
 * The device as the server registered it. kind is "phone", "tablet" or "stb".
 */
public class Device implements Serializable {
    private String id;
    /**
     * A plain string rather than an enum, so a comparison with "stb" or the other kinds must match
     * the server's spelling and case exactly.
     */
    private String kind;
    private String signature;
    private String name;

    public Device() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
