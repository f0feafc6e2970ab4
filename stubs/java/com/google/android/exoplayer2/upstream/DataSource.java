// Stand-in for ExoPlayer 2.x DataSource: only its Factory is used; the stand-in factories carry the
// user agent the playlist requests are sent with.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
        default String getUserAgent() {
            return null;
        }
    }
}
