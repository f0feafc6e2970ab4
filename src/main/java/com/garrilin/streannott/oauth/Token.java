/*
 * Holds one OAuth token answer: the access and refresh tokens, the token type, the scope, the
 * lifetime as sent and an absolute expiry time. The field names follow the snake_case JSON keys,
 * which is why the accessors read getAccess_token and the like.
 */
package com.garrilin.streannott.oauth;

import java.io.Serializable;

/**
 * OAuth token as the token endpoint answers it. expires_at is the epoch ms at which it runs out
 * (set from expires_in when it is received).
 */
public class Token implements Serializable {
    private String access_token;
    private String token_type;
    private String refresh_token;
    /**
     * The lifetime in seconds, as OAuth defines it. For example, a token received at t ms with
     * expires_in 3600 gives expires_at = t + 3600000.
     */
    private long expires_in;
    /**
     * Stays 0 until that conversion runs, so a check such as now > expires_at treats a token that
     * was never converted as already expired.
     */
    private long expires_at;
    private String scope;

    public Token() {
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
