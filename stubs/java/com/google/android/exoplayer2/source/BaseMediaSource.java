// Stand-in for ExoPlayer 2.x BaseMediaSource. The stand-in decodes nothing: load() only reads what
// the media URI's text says (live or not, duration, tracks) into a LoadedMedia.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public abstract class BaseMediaSource implements MediaSource {
    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    /** Runs on a background thread; the player calls it after prepare(). */
    public abstract LoadedMedia load() throws IOException;
}
