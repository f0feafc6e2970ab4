// Stand-in for ExoPlayer 2.x PlayerControlView. Its children come from the layout; it keeps the
// views named exo_position, exo_duration, exo_progress, exo_play and exo_pause (found when
// inflated, so they still update after being moved elsewhere) in step with the player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

public class PlayerControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateAll();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateAll();
        }
    };

    private Player player;
    private VisibilityListener visibilityListener;
    private TextView positionView;
    private TextView durationView;
    private TimeBar timeBar;
    private View playButton;
    private View pauseButton;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        positionView = (TextView) findNamed("exo_position");
        durationView = (TextView) findNamed("exo_duration");
        timeBar = (TimeBar) findNamed("exo_progress");
        playButton = findNamed("exo_play");
        pauseButton = findNamed("exo_pause");
        if (playButton != null) {
            playButton.setOnClickListener(v -> {
                if (player != null) player.setPlayWhenReady(true);
            });
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(v -> {
                if (player != null) player.setPlayWhenReady(false);
            });
        }
        if (timeBar != null) {
            timeBar.addListener(new TimeBar.OnScrubListener() {
                @Override
                public void onScrubStart(TimeBar bar, long position) {
                }

                @Override
                public void onScrubMove(TimeBar bar, long position) {
                    if (positionView != null) positionView.setText(format(position));
                }

                @Override
                public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                    if (player != null && !canceled) player.seekTo(position);
                }
            });
        }
    }

    private View findNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public void setPlayer(Player player) {
        if (this.player == player) return;
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        if (player != null) player.addListener(playerListener);
        updateAll();
    }

    public Player getPlayer() {
        return player;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void show() {
        if (getVisibility() == VISIBLE) return;
        setVisibility(VISIBLE);
        updateAll();
        if (visibilityListener != null) visibilityListener.onVisibilityChange(VISIBLE);
    }

    public void hide() {
        if (getVisibility() == GONE) return;
        setVisibility(GONE);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void updateAll() {
        boolean playing = player != null && player.getPlayWhenReady();
        if (playButton != null) playButton.setVisibility(playing ? GONE : VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(playing ? VISIBLE : GONE);
        long position = player == null ? 0 : player.getCurrentPosition();
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        if (positionView != null) positionView.setText(format(position));
        if (durationView != null) durationView.setText(duration == C.TIME_UNSET ? "" : format(duration));
        if (timeBar != null) {
            timeBar.setDuration(duration == C.TIME_UNSET ? 0 : duration);
            timeBar.setPosition(position);
        }
    }

    private static String format(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
