// Stand-in for ExoPlayer 2.x HlsMediaSource. It reads the playlist text: a master playlist gives
// the variant tracks (#EXT-X-STREAM-INF) and the audio/subtitle renditions (#EXT-X-MEDIA), then the
// first variant's media playlist tells live (no #EXT-X-ENDLIST) or on demand, and the duration.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.LoadedMedia;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike ExoPlayer, which loads segments and switches between variants while playing, this source
 * fetches playlist text once in load() and builds tracks and a timeline from that text alone.
 */
public final class HlsMediaSource extends BaseMediaSource {
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern TYPE = Pattern.compile("TYPE=([A-Z-]+)");
    private static final Pattern LANGUAGE = Pattern.compile("LANGUAGE=\"([^\"]*)\"");
    private static final Pattern NAME = Pattern.compile("NAME=\"([^\"]*)\"");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public LoadedMedia load() throws IOException {
        LoadedMedia media = new LoadedMedia();
        String text = HttpText.get(uri, dataSourceFactory);
        if (!text.startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
        String mediaText = text;
        if (text.contains("#EXT-X-STREAM-INF")) {
            List<Format> variants = new ArrayList<>();
            List<TrackGroup> audio = new ArrayList<>();
            List<TrackGroup> subtitles = new ArrayList<>();
            String firstVariantUri = null;
            boolean hasResolution = false;
            String[] lines = text.split("\\r?\\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    int width = Format.NO_VALUE;
                    int height = Format.NO_VALUE;
                    Matcher resolution = RESOLUTION.matcher(line);
                    if (resolution.find()) {
                        width = Integer.parseInt(resolution.group(1));
                        height = Integer.parseInt(resolution.group(2));
                        hasResolution = true;
                    }
                    Matcher bandwidth = BANDWIDTH.matcher(line);
                    int bitrate = bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : Format.NO_VALUE;
                    variants.add(new Format(String.valueOf(variants.size()), bitrate, width, height, null));
                    // The variant's URI is the next line that is not a tag.
                    for (int j = i + 1; j < lines.length && firstVariantUri == null; j++) {
                        if (!lines[j].trim().isEmpty() && !lines[j].startsWith("#")) {
                            firstVariantUri = lines[j].trim();
                        }
                    }
                } else if (line.startsWith("#EXT-X-MEDIA")) {
                    Matcher type = TYPE.matcher(line);
                    Matcher language = LANGUAGE.matcher(line);
                    Matcher name = NAME.matcher(line);
                    String id = name.find() ? name.group(1) : null;
                    // Without a LANGUAGE attribute the NAME goes into language, where ExoPlayer
                    // leaves language unset.
                    Format format = new Format(id, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                            language.find() ? language.group(1) : id);
                    if (type.find()) {
                        if ("AUDIO".equals(type.group(1))) {
                            audio.add(new TrackGroup(format));
                        } else if ("SUBTITLES".equals(type.group(1))) {
                            subtitles.add(new TrackGroup(format));
                        }
                    }
                }
            }
            if (hasResolution) {
                media.rendererTrackGroups[0] = new TrackGroupArray(new TrackGroup(variants.toArray(new Format[0])));
            } else {
                // Variants without a resolution are audio-only (radio), as far as the playlist tells.
                audio.add(0, new TrackGroup(variants.toArray(new Format[0])));
            }
            media.rendererTrackGroups[1] = new TrackGroupArray(audio.toArray(new TrackGroup[0]));
            media.rendererTrackGroups[2] = new TrackGroupArray(subtitles.toArray(new TrackGroup[0]));
            if (firstVariantUri == null) {
                throw new IOException("Master playlist without variants: " + uri);
            }
            mediaText = HttpText.get(Uri.parse(java.net.URI.create(uri.toString()).resolve(firstVariantUri).toString()), dataSourceFactory);
        } else {
            Format format = new Format("0", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null);
            // A media playlist is judged audio-only by .aac or .mp3 anywhere in its text;
            // ExoPlayer learns the tracks from the segments.
            boolean audioOnly = mediaText.contains(".aac") || mediaText.contains(".mp3");
            if (!audioOnly) {
                media.rendererTrackGroups[0] = new TrackGroupArray(new TrackGroup(format));
            }
            media.rendererTrackGroups[1] = new TrackGroupArray(new TrackGroup(format));
        }

        long durationUs = 0;
        Matcher extinf = EXTINF.matcher(mediaText);
        while (extinf.find()) {
            durationUs += (long) (Double.parseDouble(extinf.group(1)) * 1000000);
        }
        boolean hasEndTag = mediaText.contains("#EXT-X-ENDLIST");
        media.manifest = new HlsManifest(new HlsMediaPlaylist(hasEndTag, durationUs));
        media.isDynamic = !hasEndTag;
        // A live playlist gets no duration here, while ExoPlayer gives a live window the summed
        // length of its segments.
        media.durationMs = hasEndTag ? durationUs / 1000 : C.TIME_UNSET;
        return media;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
