/*
 * Data holder for a chat message on its way to or from SNS: the fields of Message plus the
 * reseller topic, extra topics and a local pending flag. The copying constructor fills the shared
 * fields and leaves the rest null or false. Gson writes the non-null fields, the pending flag
 * included, into the publish body, and reads the server's reply back into this type.
 */
package com.zalvomex.insidechat.model;

import java.io.Serializable;
import java.util.List;

/**
 * A chat message as published to and received from SNS; date is epoch ms.
 */
public class SNSMessage implements Serializable {
    private String id;
    private String message;
    private String fromId;
    private String fromName;
    private String fromImage;
    private String to;
    private String channelId;
    private String chatId;
    /**
     * Not filled by the copying constructor, so it stays null unless set.
     */
    private String resellerTopicArn;
    private List<String> otherTopics;
    /**
     * True marks a message shown before the server confirmed it. CommentAdapter draws such rows at
     * half opacity, and AWSManager clears the flag on the copy it delivers. It starts false, so
     * copies made from a Message show as delivered.
     */
    private boolean waitingDelivery;
    private long date;

    public SNSMessage() {
    }

    /**
     * Copies the nine shared fields one by one. A field added to both classes must also be copied
     * here, or it is lost on conversion.
     */
    public SNSMessage(Message message) {
        this.id = message.getId();
        this.message = message.getMessage();
        this.fromId = message.getFromId();
        this.fromName = message.getFromName();
        this.fromImage = message.getFromImage();
        this.to = message.getTo();
        this.channelId = message.getChannelId();
        this.chatId = message.getChatId();
        this.date = message.getDate();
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

    public String getResellerTopicArn() {
        return resellerTopicArn;
    }

    public void setResellerTopicArn(String resellerTopicArn) {
        this.resellerTopicArn = resellerTopicArn;
    }

    public List<String> getOtherTopics() {
        return otherTopics;
    }

    public void setOtherTopics(List<String> otherTopics) {
        this.otherTopics = otherTopics;
    }

    public boolean isWaitingDelivery() {
        return waitingDelivery;
    }

    public void setWaitingDelivery(boolean waitingDelivery) {
        this.waitingDelivery = waitingDelivery;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
