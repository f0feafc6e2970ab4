package com.garrilin.streannott.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "close floating player" broadcast (R.string.close_float_action) and hands it to
 * the player that registered it.
 */
public class CloseFloatReceiver extends BroadcastReceiver {
    private static final String TAG = "CloseFloatReceiver";

    /** What the registering player does on the broadcast. */
    public interface OnCloseFloatListener {
        void onReceive(Context context, Intent intent);
    }

    private final OnCloseFloatListener listener;

    public CloseFloatReceiver(OnCloseFloatListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceive(context, intent);
        }
    }
}
