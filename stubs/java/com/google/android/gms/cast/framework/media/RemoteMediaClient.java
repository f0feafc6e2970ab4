// Stand-in for the Cast framework's com.google.android.gms.cast.framework.media.RemoteMediaClient
// (Google Play services, not served on Maven Central). It is the local device's player: it keeps
// the loaded media, the play/pause state and a position that runs on while playing. Nothing is
// decoded.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaClient {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    /** Position updates while media is loaded. */
    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    /** Player state changes. */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ProgressListener, Runnable> progressListeners = new HashMap<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = PLAYER_STATE_IDLE;
    // position at the last state change, and when it was taken
    private long basePosition;
    private long baseTime;

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Returns nothing and applies at once, where the Cast SDK's load sends a request to the
     * receiver and returns a PendingResult.
     */
    public void load(MediaInfo mediaInfo) {
        load(mediaInfo, true, 0);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        basePosition = playPosition;
        baseTime = SystemClock.elapsedRealtime();
        // Only IDLE, PLAYING and PAUSED are ever set in this stub, so isBuffering() always returns
        // false.
        playerState = autoplay ? PLAYER_STATE_PLAYING : PLAYER_STATE_PAUSED;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onMetadataUpdated();
        }
        notifyStatus();
    }

    public void play() {
        if (mediaInfo != null && playerState == PLAYER_STATE_PAUSED) {
            setState(PLAYER_STATE_PLAYING);
        }
    }

    public void pause() {
        if (playerState == PLAYER_STATE_PLAYING) {
            setState(PLAYER_STATE_PAUSED);
        }
    }

    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Clears the media synchronously and sends no request to any receiver.
     */
    public void stop() {
        mediaInfo = null;
        playerState = PLAYER_STATE_IDLE;
        basePosition = 0;
        baseTime = SystemClock.elapsedRealtime();
        notifyStatus();
    }

    /** Moves the position, kept within 0 and the duration (when known). */
    public void seek(long position) {
        long duration = getStreamDuration();
        if (duration > 0 && position > duration) {
            position = duration;
        }
        basePosition = Math.max(0, position);
        baseTime = SystemClock.elapsedRealtime();
        notifyStatus();
    }

    public boolean isPlaying() {
        return playerState == PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == PLAYER_STATE_PAUSED;
    }

    public boolean isBuffering() {
        return playerState == PLAYER_STATE_BUFFERING;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public int getPlayerState() {
        return playerState;
    }

    /**
     * Nothing plays, so the position comes from the clock: loaded at 5000 ms with autoplay and
     * read 3000 ms later gives 8000, capped at the duration when that is above 0.
     */
    public long getApproximateStreamPosition() {
        long position = basePosition;
        if (playerState == PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - baseTime;
        }
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public long getStreamDuration() {
        return mediaInfo != null ? Math.max(0, mediaInfo.getStreamDuration()) : 0;
    }

    /** Calls the listener every periodMs on the main thread; a period of 0 or less adds none. */
    public boolean addProgressListener(ProgressListener listener, long periodMs) {
        if (listener == null || periodMs <= 0 || progressListeners.containsKey(listener)) {
            return false;
        }
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (mediaInfo != null) {
                    listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
                }
                handler.postDelayed(this, periodMs);
            }
        };
        progressListeners.put(listener, tick);
        handler.postDelayed(tick, periodMs);
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable tick = progressListeners.remove(listener);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void setState(int state) {
        basePosition = getApproximateStreamPosition();
        baseTime = SystemClock.elapsedRealtime();
        playerState = state;
        notifyStatus();
    }

    private void notifyStatus() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }
}
