package com.garrilin.streannott.application_layout;

/**
 * What the main screen's fragments ask of their host: open or close the toolbar, and turn the
 * pull-to-refresh on or off.
 */
public interface MainLayoutCallback {
    void setTooblarOpen(boolean open);

    void setSwipeRefreshEnabled(boolean enabled);
}
