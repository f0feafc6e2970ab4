// Stand-in for the Triton Digital player SDK's com.tritondigital.player.MediaPlayer: states and
// listener interfaces of a station player.
package com.tritondigital.player;

public abstract class MediaPlayer {
    public static final int STATE_COMPLETED = 200;
    public static final int STATE_CONNECTING = 201;
    public static final int STATE_ERROR = 202;
    public static final int STATE_PLAYING = 203;
    public static final int STATE_RELEASED = 204;
    public static final int STATE_STOPPED = 205;
    public static final int STATE_PAUSED = 206;

    public interface OnCuePointReceivedListener {
        void onCuePointReceived(MediaPlayer player, android.os.Bundle cuePoint);
    }

    public interface OnStateChangedListener {
        void onStateChanged(MediaPlayer player, int state);
    }

    private OnCuePointReceivedListener cuePointListener;
    private OnStateChangedListener stateListener;
    private int state = STATE_STOPPED;

    public void setOnCuePointReceivedListener(OnCuePointReceivedListener listener) {
        cuePointListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    public int getState() {
        return state;
    }

    protected void setState(int state) {
        if (this.state == state) return;
        this.state = state;
        if (stateListener != null) stateListener.onStateChanged(this, state);
    }

    protected void sendCuePoint(android.os.Bundle cuePoint) {
        if (cuePointListener != null) cuePointListener.onCuePointReceived(this, cuePoint);
    }

    public abstract void play();

    public abstract void stop();

    public abstract void release();

    public abstract void setVolume(float volume);
}
