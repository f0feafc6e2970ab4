/*
 * Holds one chat user's id, username, image and chat id in plain mutable fields, each read and
 * written by its own getter and setter; it implements Serializable and has an empty constructor,
 * so it can be built blank and then filled.
 */
package com.zalvomex.insidechat.model;

import java.io.Serializable;

/**
 * A chat user.
 */
public class User implements Serializable {
    private String id;
    private String username;
    private String image;
    private String chatId;

    public User() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
