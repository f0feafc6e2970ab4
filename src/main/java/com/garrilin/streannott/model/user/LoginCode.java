package com.garrilin.streannott.model.user;

import java.io.Serializable;

/**
 * A multiscreen login code; date is the epoch ms at which it was issued.
 */
public class LoginCode implements Serializable {
    private String code;
    private long date;

    public LoginCode() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
