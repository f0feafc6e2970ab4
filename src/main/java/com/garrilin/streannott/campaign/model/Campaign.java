/*
 * The campaign shown on a screen, holding at most an inside ad and an inside poll. Either
 * reference may be null when that kind of campaign is absent.
 */
package com.garrilin.streannott.campaign.model;

import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import java.io.Serializable;

/**
 * The active campaign for a screen: an inside ad, an inside poll, or neither.
 */
public class Campaign implements Serializable {
    private String id;
    private InsideAd insideAd;
    /**
     * The poll that PollView loads; null when the campaign has no poll.
     */
    private Poll insidePoll;

    public Campaign() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InsideAd getInsideAd() {
        return insideAd;
    }

    public void setInsideAd(InsideAd insideAd) {
        this.insideAd = insideAd;
    }

    public Poll getInsidePoll() {
        return insidePoll;
    }

    public void setInsidePoll(Poll insidePoll) {
        this.insidePoll = insidePoll;
    }
}
