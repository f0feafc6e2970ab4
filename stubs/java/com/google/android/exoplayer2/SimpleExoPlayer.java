// Stand-in for ExoPlayer 2.x SimpleExoPlayer. It decodes and renders nothing: it keeps the
// player's state, play-when-ready flag, position clock, volume and listeners, and on prepare() it
// reads the media URI's text on a background thread (live or not, duration, tracks) and reports
// timeline, tracks and READY (or an error) to the listeners on the main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.LoadedMedia;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TrackSelector trackSelector;
    private final Runnable endRunnable = this::onEnded;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    // Incremented on each prepare/stop, so a load that finishes late is dropped.
    private int loadGeneration;
    private long basePositionMs;
    private long baseRealtimeMs;
    private float volume = 1f;
    private int videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Starts reading the source; BUFFERING until it is read, then READY, or IDLE with an error. */
    public void prepare(MediaSource mediaSource) {
        final int generation = ++loadGeneration;
        this.mediaSource = mediaSource;
        basePositionMs = 0;
        handler.removeCallbacks(endRunnable);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        setState(STATE_BUFFERING);
        final BaseMediaSource source = (BaseMediaSource) mediaSource;
        new Thread(() -> {
            try {
                final LoadedMedia media = source.load();
                handler.post(() -> onLoaded(generation, media));
            } catch (final IOException | RuntimeException e) {
                handler.post(() -> onLoadError(generation, e instanceof IOException ? (IOException) e : new IOException(e)));
            }
        }, "ExoPlayerStandIn-load").start();
    }

    private void onLoaded(int generation, LoadedMedia media) {
        if (generation != loadGeneration) return;
        timeline = new Timeline(media.isDynamic, media.durationMs);
        if (trackSelector instanceof MappingTrackSelector) {
            ((MappingTrackSelector) trackSelector).setCurrentMappedTrackInfo(
                    new MappingTrackSelector.MappedTrackInfo(media.rendererTrackGroups));
        }
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, media.manifest, TIMELINE_CHANGE_REASON_PREPARED);
            // Only renderer 0's groups and an empty selection are sent. ExoPlayer sends every
            // group of the period and the tracks it actually selected.
            listener.onTracksChanged(media.rendererTrackGroups[0], TrackSelectionArray.EMPTY);
            listener.onLoadingChanged(false);
        }
        baseRealtimeMs = SystemClock.elapsedRealtime();
        // Goes to READY as soon as the text is read. ExoPlayer stays BUFFERING until its renderers
        // have media.
        setState(STATE_READY);
    }

    private void onLoadError(int generation, IOException e) {
        if (generation != loadGeneration) return;
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        setState(STATE_IDLE);
        ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void onEnded() {
        basePositionMs = timeline.durationMs;
        setState(STATE_ENDED);
    }

    private void setState(int state) {
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        boolean changed = playbackState != state;
        playbackState = state;
        scheduleEnd();
        if (changed) {
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    // A stream of known length ends when the clock reaches its duration.
    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (isClockRunning() && timeline.durationMs != C.TIME_UNSET) {
            handler.postDelayed(endRunnable, Math.max(0, timeline.durationMs - basePositionMs));
        }
    }

    private boolean isClockRunning() {
        return playWhenReady && playbackState == STATE_READY;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekToDefaultPosition() {
        seekTo(0);
    }

    @Override
    public void seekTo(long positionMs) {
        long duration = timeline.durationMs;
        basePositionMs = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        baseRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED && basePositionMs < duration) {
            // Goes straight back to READY. ExoPlayer passes through BUFFERING after a seek from
            // ENDED.
            playbackState = STATE_READY;
            notifyStateChanged();
        }
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            // Both callbacks fire before seekTo returns. ExoPlayer calls onSeekProcessed later,
            // once its playback thread has handled the seek.
            listener.onSeekProcessed();
        }
    }

    @Override
    public void stop(boolean reset) {
        loadGeneration++;
        handler.removeCallbacks(endRunnable);
        if (reset) {
            mediaSource = null;
            timeline = Timeline.EMPTY;
            basePositionMs = 0;
            if (trackSelector instanceof MappingTrackSelector) {
                ((MappingTrackSelector) trackSelector).setCurrentMappedTrackInfo(null);
            }
        }
        setState(STATE_IDLE);
    }

    public void release() {
        stop(true);
        listeners.clear();
    }

    @Override
    public long getDuration() {
        return timeline.durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (isClockRunning()) {
            position += SystemClock.elapsedRealtime() - baseRealtimeMs;
        }
        if (timeline.durationMs != C.TIME_UNSET) {
            position = Math.min(position, timeline.durationMs);
        }
        return position;
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return timeline.isDynamic;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        // Any known duration counts as seekable here. ExoPlayer returns the window's own
        // isSeekable flag.
        return timeline.durationMs != C.TIME_UNSET;
    }

    public void setVolume(float volume) {
        // The volume is only kept, as nothing plays audio here. ExoPlayer applies it to its audio
        // renderers.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        // The mode is only kept, as nothing renders video here. ExoPlayer passes it to its video
        // renderers.
        this.videoScalingMode = videoScalingMode;
    }
}
