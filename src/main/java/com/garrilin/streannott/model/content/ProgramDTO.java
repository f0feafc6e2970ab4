package com.garrilin.streannott.model.content;

/**
 * One programme of a channel's TV guide (EPG); start and end are epoch ms.
 */
public class ProgramDTO {
    private String channelId;
    private String title;
    private String description;
    private long start;
    private long end;

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
