/*
 * Data holder for one inside poll, read by PollView: its id goes into the vote request and its
 * question and answers fill the view. It is Serializable, so it can travel inside a Campaign in a
 * Bundle or Intent.
 */
package com.garrilin.streannott.campaign.inside_poll.model;

import java.io.Serializable;
import java.util.List;

/**
 * An inside poll: a question with its answer options.
 */
public class Poll implements Serializable {
    /**
     * Sent as the poll id when a vote is made.
     */
    private String id;
    private String name;
    private String question;
    private String image;
    /**
     * May be null; PollView then shows the question with no answer buttons.
     */
    private List<PollAnswer> answers;
    private int adLoadbalancingWeight;

    /**
     * Lets the poll be created empty and filled through its setters.
     */
    public Poll() {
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

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<PollAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PollAnswer> answers) {
        this.answers = answers;
    }

    public int getAdLoadbalancingWeight() {
        return adLoadbalancingWeight;
    }

    public void setAdLoadbalancingWeight(int adLoadbalancingWeight) {
        this.adLoadbalancingWeight = adLoadbalancingWeight;
    }
}
