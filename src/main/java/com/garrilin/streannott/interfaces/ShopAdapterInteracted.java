package com.garrilin.streannott.interfaces;

/**
 * The shop list asks its host to buy the given package.
 */
public interface ShopAdapterInteracted {
    void buy(Object paymentPackage);
}
