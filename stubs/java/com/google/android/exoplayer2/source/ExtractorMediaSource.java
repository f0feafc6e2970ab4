// Stand-in for ExoPlayer 2.x ExtractorMediaSource (progressive streams: MP4, MP3, plain radio).
// It only checks that the URI answers and whether its content type is video or audio.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpText;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class ExtractorMediaSource extends BaseMediaSource {

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public LoadedMedia load() throws IOException {
        LoadedMedia media = new LoadedMedia();
        HttpURLConnection connection = HttpText.open(uri, dataSourceFactory);
        try {
            String contentType = connection.getContentType();
            // Progressive streams give no length we could trust (radio never ends), so no duration.
            media.isDynamic = connection.getContentLength() < 0;
            Format format = new Format("0", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null);
            if (contentType == null || !contentType.startsWith("audio")) {
                media.rendererTrackGroups[0] = new TrackGroupArray(new TrackGroup(format));
            }
            media.rendererTrackGroups[1] = new TrackGroupArray(new TrackGroup(format));
        } finally {
            connection.disconnect();
        }
        return media;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
