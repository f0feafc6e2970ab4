// Stand-in for ExoPlayer 2.x HlsMediaPlaylist: whether the playlist has #EXT-X-ENDLIST and the
// length of its segments.
package com.google.android.exoplayer2.source.hls.playlist;

public final class HlsMediaPlaylist {
    public final boolean hasEndTag;
    public final long durationUs;

    public HlsMediaPlaylist(boolean hasEndTag, long durationUs) {
        this.hasEndTag = hasEndTag;
        this.durationUs = durationUs;
    }
}
