/*
 * Data holder for one won prize, read from JSON by Gson; only name carries a key mapping.
 */
package com.garrilin.streannott.inside_game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A prize the user won; prize in cents.
 */
public class Win implements Serializable {
    private String id;
    private String gameId;
    /**
     * Gson fills this field from the key "name" or, when that is absent, from "gameName", so both
     * response shapes land in one field.
     */
    @SerializedName(value = "name", alternate = {"gameName"})
    private String name;
    private double prize;
    private String prizeType;
    private String url;
    private long date;

    public Win() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrize() {
        return prize;
    }

    public void setPrize(double prize) {
        this.prize = prize;
    }

    public String getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(String prizeType) {
        this.prizeType = prizeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
