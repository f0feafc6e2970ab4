/*
 * Plain data holder for a chat message in the server's format, filled by Gson or by the setters.
 * SNSMessage(Message) copies all nine of its fields into the publish format, which adds the
 * reseller topic, the other topics and the pending flag.
 */
package com.zalvomex.insidechat.model;

import java.io.Serializable;

/**
 * A chat comment as the server sends it; date is epoch ms.
 */
public class Message implements Serializable {
    private String id;
    private String message;
    private String fromId;
    private String fromName;
    private String fromImage;
    private String to;
    private String channelId;
    private String chatId;
    /**
     * Epoch ms. Together with fromId, it pairs a pending copy with its delivered one in
     * CommentAdapter.messageDelivered, so it must reach SNSMessage unchanged.
     */
    private long date;

    public Message() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromImage() {
        return fromImage;
    }

    public void setFromImage(String fromImage) {
        this.fromImage = fromImage;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
