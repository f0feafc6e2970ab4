// Stand-in for ExoPlayer 2.x DashMediaSource (old 5-argument constructor). It reads the MPD text:
// type="dynamic" means live; each video Representation with a width becomes a video track.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.LoadedMedia;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource extends BaseMediaSource {
    private static final Pattern REPRESENTATION = Pattern.compile("<Representation[^>]*>");
    private static final Pattern WIDTH = Pattern.compile("width=\"(\\d+)\"");
    private static final Pattern HEIGHT = Pattern.compile("height=\"(\\d+)\"");
    private static final Pattern BANDWIDTH = Pattern.compile("bandwidth=\"(\\d+)\"");

    public DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DashChunkSource.Factory chunkSourceFactory,
                           Handler eventHandler, MediaSourceEventListener eventListener) {
        super(uri, dataSourceFactory);
    }

    @Override
    public LoadedMedia load() throws IOException {
        LoadedMedia media = new LoadedMedia();
        String text = HttpText.get(uri, dataSourceFactory);
        if (!text.contains("<MPD")) {
            throw new IOException("Not a DASH manifest: " + uri);
        }
        List<Format> video = new ArrayList<>();
        Matcher representation = REPRESENTATION.matcher(text);
        while (representation.find()) {
            String tag = representation.group();
            Matcher width = WIDTH.matcher(tag);
            Matcher height = HEIGHT.matcher(tag);
            Matcher bandwidth = BANDWIDTH.matcher(tag);
            if (width.find() && height.find()) {
                video.add(new Format(String.valueOf(video.size()), bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : Format.NO_VALUE,
                        Integer.parseInt(width.group(1)), Integer.parseInt(height.group(1)), null));
            }
        }
        // Audio and text groups always stay empty for DASH here.
        if (!video.isEmpty()) {
            media.rendererTrackGroups[0] = new TrackGroupArray(new TrackGroup(video.toArray(new Format[0])));
        }
        // Listeners get the raw MPD text as the manifest, not a parsed DashManifest as in
        // ExoPlayer.
        media.manifest = text;
        media.isDynamic = text.contains("type=\"dynamic\"");
        // Duration stays unset even for a static MPD, so this player treats the stream as not
        // seekable. ExoPlayer reads the manifest's presentation duration.
        media.durationMs = C.TIME_UNSET;
        return media;
    }
}
