/*
 * Keeps one muted, paused preview player that lives from createPlayers to releasePlayers. setUri
 * feeds it a stream, and loadPreview, the time bar's preview callback, moves it to the scrubbed
 * point. createPlayers must run before setUri, because setUri ignores calls while there is no
 * player. releasePlayers clears the remembered URI so the same stream can be prepared again on a
 * new player.
 */
package com.zalvomex.exo2player;

import android.content.Context;
import android.net.Uri;

import com.github.rubensousa.previewseekbar.base.PreviewLoader;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBarLayout;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Seek preview: a second, silent player on the preview view, prepared with the same stream and
 * moved to the scrubbed position while the time bar is dragged.
 */
public class ExoPlayerManager implements PreviewLoader {
    private static final String TAG = "ExoPlayerManager";
    private final Context context;
    private final PreviewTimeBarLayout previewTimeBarLayout;
    private final PlayerView previewView;
    private SimpleExoPlayer previewPlayer;
    private Uri uri;

    public ExoPlayerManager(Context context, PreviewTimeBarLayout previewTimeBarLayout, PlayerView previewView) {
        this.context = context;
        this.previewTimeBarLayout = previewTimeBarLayout;
        this.previewView = previewView;
    }

    public void createPlayers() {
        // Releasing first means a second call replaces the old player instead of leaving it
        // running.
        releasePlayers();
        previewPlayer = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultRenderersFactory(context, null),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(5000, 10000, 10000, 1)));
        // It only shows frames reached by seeking, so it never plays on its own and never makes
        // sound.
        previewPlayer.setPlayWhenReady(false);
        previewPlayer.setVolume(0f);
        if (previewView != null) {
            previewView.setUseController(false);
            previewView.setPlayer(previewPlayer);
        }
    }

    /**
     * Prepares the preview player with the stream; live streams get no preview.
     */
    public void setUri(Uri uri, boolean isHls) {
        // Passing the stream already prepared does nothing, so repeated calls do not restart
        // buffering.
        if (previewPlayer == null || uri == null || uri.equals(this.uri)) return;
        this.uri = uri;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Player.WEB_CHROME_UA, null);
        MediaSource mediaSource = isHls
                ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                : new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        previewPlayer.prepare(mediaSource);
    }

    @Override
    public void loadPreview(long currentPosition, long max) {
        // No seek for dynamic (live) windows or a zero or negative range, which would also break
        // the division below.
        if (previewPlayer == null || previewPlayer.isCurrentWindowDynamic() || max <= 0) return;
        long duration = previewPlayer.getDuration();
        if (duration > 0) {
            // Maps the bar position onto the stream: 250 of a 1000 range on a 60000 ms stream
            // seeks to 15000 ms.
            previewPlayer.seekTo(currentPosition * duration / max);
        }
    }

    public void releasePlayers() {
        if (previewPlayer != null) {
            // Detaching the view before release keeps it from holding a released player.
            if (previewView != null) previewView.setPlayer(null);
            previewPlayer.release();
            previewPlayer = null;
        }
        uri = null;
    }
}
