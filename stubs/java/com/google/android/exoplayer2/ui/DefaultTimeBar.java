// Stand-in for ExoPlayer 2.x DefaultTimeBar, built on the platform SeekBar (position in ms).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultTimeBar extends SeekBar implements TimeBar {
    private final CopyOnWriteArraySet<OnScrubListener> listeners = new CopyOnWriteArraySet<>();

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                for (OnScrubListener listener : listeners) {
                    listener.onScrubMove(DefaultTimeBar.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStart(DefaultTimeBar.this, getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStop(DefaultTimeBar.this, getProgress(), false);
                }
            }
        });
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPosition(long position) {
        setProgress((int) Math.min(Integer.MAX_VALUE, Math.max(0, position)));
    }

    @Override
    public void setDuration(long duration) {
        setMax((int) Math.min(Integer.MAX_VALUE, Math.max(0, duration)));
    }
}
