package com.garrilin.streannott.adapter.recycler;

/**
 * Click on an item of a recycler list; the item is handed over.
 */
public interface ItemClickInterface {
    void onItemClick(Object item);
}
