/*
 * One answer option of a poll: PollView shows its text on a button and sends its id as the chosen
 * answer.
 */
package com.garrilin.streannott.campaign.inside_poll.model;

import java.io.Serializable;

/**
 * One answer option of a poll, with its vote count.
 */
public class PollAnswer implements Serializable {
    /**
     * The answer id sent with a vote.
     */
    private String id;
    private String text;
    /**
     * A long, so a large count has no risk of overflow.
     */
    private long votes;

    public PollAnswer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getVotes() {
        return votes;
    }

    public void setVotes(long votes) {
        this.votes = votes;
    }
}
