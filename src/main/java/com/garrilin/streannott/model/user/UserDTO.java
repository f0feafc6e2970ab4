/*
 * Holds the signed-in user's profile as received: identity and names, image, country, birth date,
 * gender code, a chat-block flag, tempData and the inside-game balance. Each field maps one-to-one
 * to a getter and setter with no validation. The primitive fields read as 0 or false when the
 * server leaves them out, which for dateOfBirth means the epoch start rather than an unknown date.
 */
package com.garrilin.streannott.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user as the server sends it. dateOfBirth is epoch ms, gender an int code,
 * balanceInsideGame in cents; tempData carries the password of an account made for a referrer.
 */
public class UserDTO implements Serializable {
    private String id;
    private String username;
    private String email;
    private String firstname;
    private String lastname;
    private String image;
    private String country;
    /**
     * 0 is both what a missing key gives and a valid instant, so the two cases cannot be told
     * apart from this field alone.
     */
    private long dateOfBirth;
    private int gender;
    private boolean blockedForInsideChat;
    private String tempData;
    /**
     * Gson fills this field from the key balanceInsideGame and also from insideGameBalance, so
     * either spelling from the server lands here. When the object is written back to JSON, Gson
     * always uses balanceInsideGame.
     */
    @SerializedName(value = "balanceInsideGame", alternate = {"insideGameBalance"})
    private long balanceInsideGame;

    public UserDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean getBlockedForInsideChat() {
        return blockedForInsideChat;
    }

    public void setBlockedForInsideChat(boolean blockedForInsideChat) {
        this.blockedForInsideChat = blockedForInsideChat;
    }

    public String getTempData() {
        return tempData;
    }

    public void setTempData(String tempData) {
        this.tempData = tempData;
    }

    /**
     * In cents as a long, so no rounding happens here: 1250 stands for 12.50 in the reseller's
     * currency.
     */
    public long getBalanceInsideGame() {
        return balanceInsideGame;
    }

    public void setBalanceInsideGame(long balanceInsideGame) {
        this.balanceInsideGame = balanceInsideGame;
    }
}
