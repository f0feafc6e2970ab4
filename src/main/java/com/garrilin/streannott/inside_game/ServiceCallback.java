package com.garrilin.streannott.inside_game;

import android.app.Service;

/**
 * Told when a screen has bound to its service.
 */
public interface ServiceCallback {

    void onServiceBinded(Service service);
}
