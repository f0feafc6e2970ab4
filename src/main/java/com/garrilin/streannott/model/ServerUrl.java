/*
 * Carries four server URL strings in a Serializable bean with a getter and setter per field; each
 * field is null until set.
 */
package com.garrilin.streannott.model;

import java.io.Serializable;

/**
 * Server addresses answered by getServerUrl: the buy page, the inside-ad page, the load balancer
 * and the core API.
 */
public class ServerUrl implements Serializable {
    private String buyPageUrl;
    private String insideAdUrl;
    private String lbApiUrl;
    private String coreApiUrl;

    /**
     * The empty constructor lets the object be created first and filled through the setters
     * afterwards.
     */
    public ServerUrl() {
    }

    public String getBuyPageUrl() {
        return buyPageUrl;
    }

    public void setBuyPageUrl(String buyPageUrl) {
        this.buyPageUrl = buyPageUrl;
    }

    public String getInsideAdUrl() {
        return insideAdUrl;
    }

    public void setInsideAdUrl(String insideAdUrl) {
        this.insideAdUrl = insideAdUrl;
    }

    public String getLbApiUrl() {
        return lbApiUrl;
    }

    public void setLbApiUrl(String lbApiUrl) {
        this.lbApiUrl = lbApiUrl;
    }

    public String getCoreApiUrl() {
        return coreApiUrl;
    }

    public void setCoreApiUrl(String coreApiUrl) {
        this.coreApiUrl = coreApiUrl;
    }
}
