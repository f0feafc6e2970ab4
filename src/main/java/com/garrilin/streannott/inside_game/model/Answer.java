package com.garrilin.streannott.inside_game.model;

import java.io.Serializable;

/**
 * An answer option of a game question; correct and count are known once the question is over.
 */
public class Answer implements Serializable {
    private String id;
    private String text;
    private boolean correct;
    private int count;

    public Answer() {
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

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
