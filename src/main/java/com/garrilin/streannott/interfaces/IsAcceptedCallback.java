package com.garrilin.streannott.interfaces;

/**
 * Answer of a terms or consent dialog: accepted or not, and a click on its link.
 */
public interface IsAcceptedCallback {
    void isAccepted(boolean accepted);

    void onClick();
}
