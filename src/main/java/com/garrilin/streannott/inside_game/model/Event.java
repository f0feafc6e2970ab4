package com.garrilin.streannott.inside_game.model;

import java.io.Serializable;
import java.util.List;

/**
 * A game event: a question (with its answers) or a video or audio clip to play. duration in
 * seconds.
 */
public class Event implements Serializable {
    private String id;
    private String type;
    private String question;
    private String url;
    private int duration;
    private List<Answer> answers;

    public Event() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    // Milliseconds from the game start to this event
    private long startOffset;

    public long getStartOffset() {
        return startOffset;
    }
}
