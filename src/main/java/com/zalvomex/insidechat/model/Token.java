package com.zalvomex.insidechat.model;

import java.io.Serializable;

/**
 * Token of the inside services; epxpiresIn is the epoch ms at which it runs out.
 */
public class Token implements Serializable {
    private String accessToken;
    private long epxpiresIn;

    public Token() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getEpxpiresIn() {
        return epxpiresIn;
    }

    public void setEpxpiresIn(long epxpiresIn) {
        this.epxpiresIn = epxpiresIn;
    }
}
