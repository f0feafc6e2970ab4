/*
 * Holds what a VAST ad yields for playback: the tag URL it came from, the media file to play, the
 * click-through page and a duration, with no checks between them.
 */
package com.garrilin.streannott.model.vast;

import java.io.Serializable;

/**
 * A parsed VAST ad: the media file to play and the click-through page.
 */
public class VastResponse implements Serializable {
    private String adTagUrl;
    private String mediaFileUrl;
    private String clickThroughUrl;
    /**
     * A plain int whose unit is not fixed here. An unset value reads as 0, so code timing an ad
     * from it needs its own fallback.
     */
    private int duration;

    public VastResponse() {
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getMediaFileUrl() {
        return mediaFileUrl;
    }

    public void setMediaFileUrl(String mediaFileUrl) {
        this.mediaFileUrl = mediaFileUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
