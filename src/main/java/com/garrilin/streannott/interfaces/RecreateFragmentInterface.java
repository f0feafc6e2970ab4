package com.garrilin.streannott.interfaces;

/**
 * Tells a screen that a purchase or code went through (recreateFragment) or was refused (error).
 */
public interface RecreateFragmentInterface {
    void recreateFragment();

    void error();
}
