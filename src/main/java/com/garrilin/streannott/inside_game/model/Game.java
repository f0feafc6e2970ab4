/*
 * Mutable data holder for one live game. GameService rewrites startDate in place from server time
 * to uptime, then reads events, prize, background image and background audio to drive the schedule
 * and the screens.
 */
package com.garrilin.streannott.inside_game.model;

import java.io.Serializable;

/**
 * A live game. startDate is on the SystemClock.uptimeMillis() clock, prize in cents;
 * winnerPrizeType "website" shows the prize message instead of the amount.
 */
public class Game implements Serializable {
    private String id;
    private String name;
    private double prize;
    /**
     * Arrives on the server's clock and holds uptime only after GameService.onGame calls
     * setStartDate, so a reading taken before that is in server units.
     */
    private long startDate;
    private String prizeMessage;
    private String prizeMessageFontColor;
    /**
     * May be null in the data; the getter maps null to "".
     */
    private String winnerPrizeType;
    private String backgroundAudio;
    private String portraitBackgroundImage;

    public Game() {
    }

    /**
     * Never null: an unset type reads as "".
     */
    public String getWinnerPrizeType() {
        return winnerPrizeType == null ? "" : winnerPrizeType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public String getPrizeMessage() {
        return prizeMessage;
    }

    public void setPrizeMessage(String prizeMessage) {
        this.prizeMessage = prizeMessage;
    }

    public String getPrizeMessageFontColor() {
        return prizeMessageFontColor;
    }

    public void setPrizeMessageFontColor(String prizeMessageFontColor) {
        this.prizeMessageFontColor = prizeMessageFontColor;
    }

    public void setWinnerPrizeType(String winnerPrizeType) {
        this.winnerPrizeType = winnerPrizeType;
    }

    public String getBackgroundAudio() {
        return backgroundAudio;
    }

    public void setBackgroundAudio(String backgroundAudio) {
        this.backgroundAudio = backgroundAudio;
    }

    public String getPortraitBackgroundImage() {
        return portraitBackgroundImage;
    }

    public void setPortraitBackgroundImage(String portraitBackgroundImage) {
        this.portraitBackgroundImage = portraitBackgroundImage;
    }

    // Server clock (epoch ms) when the game was sent, and the game's events in order
    private long serverTime;
    private java.util.List<Event> events;

    /**
     * Paired with the raw startDate: their difference is the number of milliseconds until the game
     * starts.
     */
    public long getServerTime() {
        return serverTime;
    }

    /**
     * May be null; GameService treats null as a game with no events, which then ends at its start.
     */
    public java.util.List<Event> getEvents() {
        return events;
    }
}
