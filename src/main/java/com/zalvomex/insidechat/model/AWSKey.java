/*
 * Holds one set of temporary AWS credentials, read from JSON by Gson. expiration is in epoch ms;
 * AWSKeyManagerSingletone treats 0 as never expiring.
 */
package com.zalvomex.insidechat.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Temporary AWS credentials for the chat (SNS).
 */
public class AWSKey implements Serializable {
    /**
     * When reading, Gson accepts accessKey as well as accessKeyId, but it always writes
     * accessKeyId. secretAccessKey works the same way with secretKey.
     */
    @SerializedName(value = "accessKeyId", alternate = {"accessKey"})
    private String accessKeyId;
    @SerializedName(value = "secretAccessKey", alternate = {"secretKey"})
    private String secretAccessKey;
    private String sessionToken;
    private long expiration;

    public AWSKey() {
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }
}
